package refresh;

import android.view.ViewGroup;

/** Owner of a pull-to-refresh layout. */
public interface RefreshHost {
    ViewGroup getLayout();
}
