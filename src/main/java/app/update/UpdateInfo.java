/*
 * Plain holder for the update offer, all fields kept as strings. newOta is parsed as an integer
 * version code, force "0" marks the update as optional, an empty md5 skips the checksum check, and
 * semicolons in description become line breaks.
 */
package app.update;

import app.util.CommonHelper;

public class UpdateInfo {

    public String version;
    public String newOta;
    public String force;
    public String url;
    public String md5;
    public String description;
    //增量升级
    public String useDiff;
    @Override
    public String toString() {
        return CommonHelper.newStringBuilder("UpdateInfo [version=").append(version).append(", newota=").append(
                newOta).append(", force=").append(force).append(", url=").append(url)
                .append(", md5=").append(md5).append(", description=").append(description).append(", usediff=").append(
                        useDiff).append("]").toString();
    }

}
