/*
 * Holds the share subject; its constructor is package-private, so instances come from Actions.
 */
package com.vk.sharing.action;

/** What the share sheet adds to the link: the subject the receiving app shows. */
public class ActionsInfo {
    public final String subject;

    ActionsInfo(String subject) {
        this.subject = subject;
    }
}
