/*
 * Orders task lists by ascending type, returning lhs type minus rhs type.
 */
package com.zensavik.todolistsimpletask.utility;

import com.zensavik.todolistsimpletask.bean.MyList;

import java.util.Comparator;

public class TaskListComparator implements Comparator<MyList> 
{
	@Override
	public int compare(MyList lhs, MyList rhs)
	{
		return lhs.getType()-rhs.getType();
	}
}
