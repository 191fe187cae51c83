/*
 * Holds data for one entry of a tree: a label, a link, display attributes and free-form string
 * metadata, with nested entries of the same type in children. Every field starts as null, so an
 * unset value can be told apart from an empty one. Each setter returns the same object, so calls
 * chain, for example new NavItem().setLabel(a).setHref(b).
 */
package net.pelnovel;

import java.util.ArrayList;
import java.util.HashMap;

public class NavItem {
    public String label = null;
    public String href = null;
    /**
     * Boxed so that null can mean unset, apart from false; isExact can therefore return null, and
     * unboxing that throws.
     */
    public Boolean exact = null;
    public String id = null;
    public String className = null;
    public String iconHtml = null;
    public String show = null;
    public String hide = null;
    /**
     * Stored by reference as passed to setChildren, so later changes to that list show up here.
     */
    public ArrayList<NavItem> children = null;
    public HashMap<String, String> meta = null;

    public String getLabel() {
        return label;
    }

    public NavItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getHref() {
        return href;
    }

    public NavItem setHref(String href) {
        this.href = href;
        return this;
    }

    public Boolean isExact() {
        return exact;
    }

    public NavItem setExact(Boolean exact) {
        this.exact = exact;
        return this;
    }

    public String getId() {
        return id;
    }

    public NavItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getClassName() {
        return className;
    }

    public NavItem setClassName(String className) {
        this.className = className;
        return this;
    }

    public String getIconHtml() {
        return iconHtml;
    }

    public NavItem setIconHtml(String iconHtml) {
        this.iconHtml = iconHtml;
        return this;
    }

    public String getShow() {
        return this.show;
    }

    public NavItem setShow(String show) {
        this.show = show;
        return this;
    }

    public String getHide() {
        return this.hide;
    }

    public NavItem setHide(String hide) {
        this.hide = hide;
        return this;
    }

    public ArrayList<NavItem> getChildren() {
        return children;
    }

    public NavItem setChildren(ArrayList<NavItem> children) {
        this.children = children;
        return this;
    }

    public HashMap<String, String> getMeta() { return meta; }

    public NavItem setMeta(HashMap<String, String> meta) {
        this.meta = meta;
        return this;
    }

}
