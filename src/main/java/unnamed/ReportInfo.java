/*
 * Plain holder for a label, category, properties, count, sum and average, all public, starting
 * null or zero.
 */
package unnamed;

import java.util.Map;

public class ReportInfo {

    public  String label = null;
    public  String category = null;
    public  Map<String, String> properties = null;
    public int count = 0;
    public double sum = 0;
    public double average = 0;
}
