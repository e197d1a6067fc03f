/*
 * Orders sections by ascending type, returning the difference of the two types: types 2 and 5 give
 * -3.
 */
package com.zensavik.todolistsimpletask.utility;

import com.zensavik.todolistsimpletask.bean.Section;

import java.util.Comparator;

public class SectionComparator implements Comparator<Section> {
    @Override
    public int compare(Section lhs, Section rhs) {
        return (lhs.getType() - rhs.getType());
    }
}
