package com.melnonia.aiacn.data;

import java.util.List;

/**
 * Reply of "lunbo_pic": the banners, each opening a subject.
 */
public class GalleryEntity {
    public int errorcode;
    public List<ResultlistBean> resultlist;

    public static class ResultlistBean {
        public String id;
        public String name;
        public String icon;

        @Override
        public String toString() {
            return "id:" + id + ",name:" + name;
        }
    }
}
