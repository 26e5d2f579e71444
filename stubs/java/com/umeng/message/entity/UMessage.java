// Stand-in for the Umeng push SDK's message type (com.umeng.message.entity.UMessage), the type
// VshowApp.mMsg holds: a push message with its custom key/value extras. No push arrives here.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    /**
     * Only the extras exist here; the SDK's UMessage also carries the title, text and other push
     * fields.
     */
    public Map<String, String> extra;
}
