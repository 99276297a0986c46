/*
 * Holds the signed-in user's name, avatar, sex and age as strings in one shared instance. Each
 * value starts empty and is replaced by its setter.
 */
package oc;

/** The signed-in user's profile values shown by the IM side (name, avatar, sex, age). */
public class ImCore {

    private static final ImCore INSTANCE = new ImCore();

    private String name = "";
    private String avatar = "";
    private String sex = "";
    private String age = "";

    public static ImCore get() {
        return INSTANCE;
    }

    /**
     * Setters accept any object. Null becomes the empty string and anything else its
     * String.valueOf text, so setAge(25) stores "25" and the getters never return null.
     */
    public void setName(Object name) {
        this.name = name == null ? "" : String.valueOf(name);
    }

    public void setAvatar(Object avatar) {
        this.avatar = avatar == null ? "" : String.valueOf(avatar);
    }

    public void setSex(Object sex) {
        this.sex = sex == null ? "" : String.valueOf(sex);
    }

    public void setAge(Object age) {
        this.age = age == null ? "" : String.valueOf(age);
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }
}
