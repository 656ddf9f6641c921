/*
 * Request with no fields beyond BeanPost's generated salt and signature.
 */
package com.landevia.econstat.ws.beans.requests;

public class UniqueNumberPost extends BeanPost {

}
