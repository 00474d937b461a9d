package com.elbelix.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The theme's assets/theme.xml. */
@XStreamAlias("theme")
public class ThemeBean {

    private String nameCn;
    private String nameEn;
    private String descCn;
    private String descEn;
    private String lockscreenVersion;

    /** Asset paths of the preview images. */
    @XStreamImplicit(itemFieldName = "preview")
    public List<String> previews;

    /** Keys "cn" and "en". */
    public Map<String, String> themeNames;
    /**
     * This map uses the same "cn" and "en" keys as themeNames.
     */
    public Map<String, String> themeDesc;
    /** Key "lockscreenVersion": the least lockscreen version (mod 1000) that shows this theme. */
    public Map<String, String> mVersions;

    /** Fills the maps from what XStream read. */
    public void convert() {
        // Call this after XStream has filled the fields. Each call replaces all three maps. An
        // element missing from the XML leaves null under its key.
        themeNames = new HashMap<String, String>();
        themeNames.put("cn", nameCn);
        themeNames.put("en", nameEn);
        themeDesc = new HashMap<String, String>();
        themeDesc.put("cn", descCn);
        themeDesc.put("en", descEn);
        mVersions = new HashMap<String, String>();
        mVersions.put("lockscreenVersion", lockscreenVersion);
    }
}
