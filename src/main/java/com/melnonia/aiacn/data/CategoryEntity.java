/*
 * Public fields filled from the reply's JSON; each ResultlistBean is one category with its id,
 * name and icon.
 */
package com.melnonia.aiacn.data;

import java.util.List;

/**
 * Reply of "category_all".
 */
public class CategoryEntity {
    public int errorcode;
    public List<ResultlistBean> resultlist;

    public static class ResultlistBean {
        public String id;
        public String name;
        public String icon;
    }
}
