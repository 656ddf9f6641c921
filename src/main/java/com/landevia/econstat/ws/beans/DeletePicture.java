/*
 * Response type with only the string data and reportIdentifier inherited from SimpleResponseBean.
 */
package com.landevia.econstat.ws.beans;

public class DeletePicture extends SimpleResponseBean {

}
