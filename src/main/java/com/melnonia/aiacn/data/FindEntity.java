/*
 * Public fields filled from the reply: a list of subjects, each with its id, name and its own
 * VideoInfo list. toString prints only a subject's id and name, never its videos.
 */
package com.melnonia.aiacn.data;

import com.melnonia.aiacn.entity.VideoInfo;

import java.util.List;

/**
 * Reply of "faxian": subjects, each with its videos.
 */
public class FindEntity {
    public int errorcode;
    public List<ResultlistBeanX> resultlist;

    public static class ResultlistBeanX {
        public String subject_id;
        public String subject_name;
        public List<VideoInfo> resultlist;

        @Override
        public String toString() {
            return "subject_id:" + subject_id + ",subject_name:" + subject_name;
        }
    }
}
