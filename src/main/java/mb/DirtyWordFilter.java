package mb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Words not allowed in chat, as sent by /social/im/dirty_word (a list of words). contains() tells
 * whether a text holds one of them, ignoring case.
 */
public final class DirtyWordFilter {
	private static final DirtyWordFilter INSTANCE = new DirtyWordFilter();
	private volatile List<String> words = Collections.emptyList();

	private DirtyWordFilter() {
	}

	public static DirtyWordFilter getInstance() {
		return INSTANCE;
	}

	public void setWords(String[] list) {
		List<String> clean = new ArrayList<>();
		if (list != null) {
			for (String word : list) {
				if (word != null && !word.trim().isEmpty()) {
					clean.add(word.trim().toLowerCase(Locale.ROOT));
				}
			}
		}
		words = clean;
	}

	public boolean contains(String text) {
		if (text == null) {
			return false;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		for (String word : words) {
			if (lower.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
