/*
 * Abstract base for the data the creative types share: a resource list, a width, a height and an
 * API framework name. Subclasses inherit the field-wise equals and hashCode. These require the
 * same runtime class, so instances of two different subclasses are never equal, even with
 * identical fields.
 */
package com.garvevo.mobilesdk.publisher.vast.model;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {@link VASTResource} represents the data shared between the various VAST resource.
 * Basically the various creatives.
 * 
 */
public abstract class VASTResource implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ArrayList<Resource> resources;

    /**
     * Width and height start at -1 until a setter runs, which sets an unset size apart from a real
     * size of 0.
     */
    protected int width = -1;

    protected int height = -1;

    protected String apiFramework;

    public ArrayList<Resource> getResources() {
        return resources;
    }

    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    @Override
    public boolean equals(Object o){
        boolean out = true;
        if (this == o) out=  true;
        else if (o == null || getClass() != o.getClass()) out=  false;
        else {
            VASTResource that = (VASTResource) o;
            if(width != that.width){out = false;}
            else if(height != that.height ){out = false;}
            else if(resources != null ? !resources.equals(that.resources) : that.resources != null ){out = false;}
            else if(apiFramework != null ? !apiFramework.equals(that.apiFramework) : that.apiFramework != null ){out = false;}
        }
        return out;
    }

    @Override
    public int hashCode(){
        int result = resources != null ? resources.hashCode() : 0;
        // width and height enter the hash as raw ints. With null resources, both sizes at -1 and a
        // null apiFramework, the steps give 0, then -1, then 31*(-1)-1 = -32, then 31*(-32)+0 =
        // -992.
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (apiFramework != null ? apiFramework.hashCode() : 0);
        return result;
    }

}
