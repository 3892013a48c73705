/*
 * One gallery folder as a list of picture URLs; the list starts empty, never null.
 */
package com.solrovia.eyals.entity;

import java.util.ArrayList;
import java.util.List;

/** A folder of the user's gallery: the URLs of its pictures. */
public class FolderInfo {

    public List<String> files = new ArrayList<>();
}
