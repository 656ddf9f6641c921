/*
 * Request marking an activity end with the same name, id and type as the start request, plus an
 * int duration that stays 0 when unset because it is a primitive.
 */
package unnamed;

public class StopActivityData extends EventData{
    private String activityName;
    private String activityId;
    private String activityType;
    private int duration;


    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }


}
