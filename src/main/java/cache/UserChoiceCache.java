package cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's current choices for the profile choice lists (features, sport, food, music), kept
 * while the profile is edited so the choice screen can pre-select them.
 */
public class UserChoiceCache {

    private static final UserChoiceCache INSTANCE = new UserChoiceCache();

    private List featureChoices = new ArrayList();
    private List motionChoices = new ArrayList();
    private List foodChoices = new ArrayList();
    private List musicChoices = new ArrayList();

    public static UserChoiceCache getInstance() {
        return INSTANCE;
    }

    public void setFeatureChoices(List choices) {
        featureChoices = choices != null ? choices : new ArrayList();
    }

    public void setMotionChoices(List choices) {
        motionChoices = choices != null ? choices : new ArrayList();
    }

    public void setFoodChoices(List choices) {
        foodChoices = choices != null ? choices : new ArrayList();
    }

    public void setMusicChoices(List choices) {
        musicChoices = choices != null ? choices : new ArrayList();
    }

    /** The cached choices for a choice type (10013 features, 10014 sport, 10015 food, 10016 music). */
    public List getChoices(int choiceType) {
        switch (choiceType) {
            case 10013:
                return featureChoices;
            case 10014:
                return motionChoices;
            case 10015:
                return foodChoices;
            case 10016:
                return musicChoices;
            default:
                return new ArrayList();
        }
    }
}
