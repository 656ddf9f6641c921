/*
 * Request carrying only the salt and signature that BeanPost's constructor fills.
 */
package com.landevia.econstat.ws.beans.requests;

public class AssureursPost extends BeanPost {

    public AssureursPost() {
        super();
    }
}
