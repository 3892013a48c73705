/*
 * The signed-in user: a GUID that is null until sign-in and marks the user as signed in, plus the
 * gallery's folders.
 */
package com.solrovia.eyals.entity;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    public String GUID;
    public List<FolderInfo> images = new ArrayList<>();

    public boolean isLogined() {
        return GUID != null;
    }
}
