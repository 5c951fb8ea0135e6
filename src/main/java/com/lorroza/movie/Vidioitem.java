/*
 * Holds one story row: a Base64-encoded title and link, an image path, and an app name that the
 * fragment never sets.
 */
package com.lorroza.movie;

public class Vidioitem {
    private String appname;
    private String img;
    private String titlevideo;
    /**
     * Set from the JSON "Description" field as Base64 text and decoded on display.
     */
    private String vidiolink;

    public String getAppname() {
        return this.appname;
    }

    public void setAppname (String appname) {
        this.appname = appname;
    }

    public String getImg() {
        return this.img;
    }

    public void setImg (String img) {
        this.img = img;
    }

    public String getvideotitle() {
        return this.titlevideo;
    }

    public void setvideotitle (String titlevideo) {
        this.titlevideo = titlevideo;
    }

    public String getVidiolink() {
        return this.vidiolink;
    }

    public void setVidiolink (String vidiolink) {
        this.vidiolink = vidiolink;
    }
}
