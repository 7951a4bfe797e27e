/*
 * Pairs a string with an integer weight so collections of them can be sorted, while equality
 * depends on the text alone.
 */
package com.soltanor.atingtalk2.t9;

import android.util.Log;

/**
 * A weighted string. Higher weight sorts first. When both weights are 0, shorter strings come
 * first, and strings of one length sort alphabetically. Equality and hash use str alone.
 */
public class LString implements Comparable<LString>
{
	private String str;
	private int weight = 0;

	public LString(String str)
	{
		this.str = str;
	}

	@Override
	public String toString()
	{
		return "LString [str=" + str + ", weight=" + weight + "]";
	}

	@Override
	public int hashCode()
	{
		return this.str.hashCode();
	}

	@Override
	public int compareTo(LString another)
	{
		String _str = this.getStr();
		String anotherStr = another.getStr();
		if (getWeight() == 0 && another.getWeight() == 0)
		{
			if (_str.equals(anotherStr))
				return 0;
			else if (_str.length() == anotherStr.length())
				return _str.compareTo(anotherStr);
			else
				return _str.length() - anotherStr.length();
		} else return another.getWeight() - this.getWeight();
	}

	@Override
	public boolean equals(Object o)
	{
		// A plain String never equals an LString; passing one only logs an error and returns
		// false.
		boolean result = false;
		if (o != null)
		{
			if (o instanceof String)
			{
				Log.e(this.getClass().getName(),"Use String class to compare LString!!");
			}
			if (o instanceof LString)
			{
				if (o == this)
				{
					result = true;
				} else
				{
					LString lStr = (LString) o;
					result = this.getStr().equals(lStr.getStr());
				}
			}
		}

		return result;
	}

	public String getStr()
	{
		return str;
	}

	public void setStr(String str)
	{
		this.str = str;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}
}
