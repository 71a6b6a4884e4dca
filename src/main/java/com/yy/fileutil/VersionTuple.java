package com.yy.fileutil;

/** A version number made of six parts, compared from the first part to the last. */
public final class VersionTuple implements Comparable
{
	public int major, minor, patch;
	public int tweak, revision, build;
	
	@Override
	public final int compareTo(Object obj)
	{
		return compareWith((VersionTuple)obj);
	}
	
	private static int sign(int n)
	{
		return n == 0 ? 0 : n>0 ? 1 : -1;
	}
	
	/** @return ONE if this version is greater than 'that'.
	 * @return NEGATIVE ONE if this version is smaller than 'that'.
	 * @return ZERO if both versions are the same.
	 * @return NEGATIVE TWO if 'that' is null. */
	public final int compareWith(VersionTuple that)
	{
		if (that == null)
			return -2;
		
		return major != that.major    ? sign(major    - that.major)    :
			   minor != that.minor    ? sign(minor    - that.minor)    :
   			   patch != that.patch    ? sign(patch    - that.patch)    :
   			   tweak != that.tweak    ? sign(tweak    - that.tweak)    :
   			   revision != that.revision ? sign(revision - that.revision) :
			   build != that.build       ? sign(build    - that.build)    :0 ;
	}
}
