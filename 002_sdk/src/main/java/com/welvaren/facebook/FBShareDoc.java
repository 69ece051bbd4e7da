/*
 * Plain mutable fields describing one share: name, description, picture and link.
 */
package com.welvaren.facebook;

/**
 * Facebook分享内容
 */
public class FBShareDoc {
    public String name;
    public String description;
    public String picture;
    public String link;
}
