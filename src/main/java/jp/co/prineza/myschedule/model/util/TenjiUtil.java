package jp.co.prineza.myschedule.model.util;

public class TenjiUtil {
    /**
     * A value made only of half- or full-width spaces is dropped; for example ("A", "12") gives "A
     * 12" and ("  ", "12") gives "12".
     */
    public static String getAreaBooth(String area, String booth) {
        StringBuilder sb = new StringBuilder();
        
        if (area != null && !area.replaceAll(" ", "").replaceAll("　", "").equals("")) {
            sb.append(area);
        }
        
        if (booth != null && !booth.replaceAll(" ", "").replaceAll("　", "").equals("")) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(booth);
        }

        return sb.toString();
    }
}
