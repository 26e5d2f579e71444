/*
 * Gson bean for a fans or followed list, parsed from a reply of the form {"list":[...]} into one
 * entry per user with avatar, code, nick name, room data and a follow flag. Every field is filled
 * by parsing and read through getters. hasFocus is the only field with a setter, so it is the one
 * value callers can change after parsing.
 */
package com.solrorel.live.yese.mine.data;

import java.util.List;

/**
 * Gson bean of the fans list and the followed list, {"list":[{...}]}. The field names are the JSON
 * keys.
 */
public class MyFansBean {

    /**
     * Gson leaves this null when the reply has no list key, so callers must check it before
     * iterating.
     */
    private List<MyFansListBean> list;

    public List<MyFansListBean> getList() {
        return list;
    }

    /**
     * Static, so Gson can build each entry without an enclosing MyFansBean instance.
     */
    public static class MyFansListBean {
        private String avatar;
        private String code;
        private String nickName;
        private String roomName;
        private int hasFocus;
        private int roomStatus;
        private int roomId;

        public String getAvatar() {
            return avatar;
        }

        public String getCode() {
            return code;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRoomName() {
            return roomName;
        }

        public int getHasFocus() {
            return hasFocus;
        }

        public void setHasFocus(int hasFocus) {
            this.hasFocus = hasFocus;
        }

        public int getRoomStatus() {
            return roomStatus;
        }

        public int getRoomId() {
            return roomId;
        }
    }
}
