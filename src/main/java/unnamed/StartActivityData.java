/*
 * Request marking an activity start by name, id and type; StopActivityData carries the same three
 * fields plus a duration.
 */
package unnamed;

public class StartActivityData extends EventData{
    private String activityName;
    private String activityId;
    private String activityType;


    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
}
