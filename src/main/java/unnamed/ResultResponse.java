/*
 * Response whose body carries a result string alongside the inherited message.
 */
package unnamed;

public class ResultResponse extends ApiResponse {
    private String result;

    public String getResult(){
        return result;
    }
}
