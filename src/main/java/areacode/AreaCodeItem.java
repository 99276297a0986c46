package areacode;

/** One country of the area-code list: its calling code, name, region code and index section. */
public class AreaCodeItem {
    private final String code;
    private final String name;
    private final String region;
    private final String section;
    private boolean sectionStart;

    public AreaCodeItem(String code, String name, String region, String section) {
        this(code, name, region, section, false);
    }

    public AreaCodeItem(String code, String name, String region, String section, boolean sectionStart) {
        this.code = code;
        this.name = name;
        this.region = region;
        this.section = section;
        this.sectionStart = sectionStart;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getSection() {
        return section;
    }

    /** True for the first item of its section: a section header is drawn above it. */
    public boolean isSectionStart() {
        return sectionStart;
    }

    public void setSectionStart(boolean sectionStart) {
        this.sectionStart = sectionStart;
    }
}
