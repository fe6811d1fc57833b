/*
 * Holds a daily question entry made of a title, a subheading and a URL, exposed both as public
 * fields and through plain getters and setters.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class DailyQuestion extends BaseObject
{
    private static final long serialVersionUID = -1153347263275574705L;

    public String subheading;
    public String title;
    public String url;
    
    public String getSubheading()
    {
        return subheading;
    }
    public String getTitle()
    {
        return title;
    }
    public String getUrl()
    {
        return url;
    }
    public void setSubheading(String subheading)
    {
        this.subheading = subheading;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    
}
