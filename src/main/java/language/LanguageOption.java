package language;

/**
 * One row of ChangeLanguageActivity: the shown name, the code stored under "current_lanuage"
 * (CN, TC, EN, JP) and whether it is the stored choice.
 */
public final class LanguageOption {
    public final String name;
    public final String code;
    public boolean selected;

    public LanguageOption(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
