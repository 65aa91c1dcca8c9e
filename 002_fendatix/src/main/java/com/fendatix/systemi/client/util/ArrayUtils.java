package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;

import java.util.List;

/**
 *  These utilities are generic & can be used to do common tasks on arrays
 */
public class ArrayUtils {
	/**
	 * Function to get the first index (first occurence) of the given Integer
	 * in the specified Integer array
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return int - first index of the given value in the array
	 */
	public static int indexOf (int[] myIntArr, int searchInt) {
		if (myIntArr!=null) {
			for (int i=0; i<myIntArr.length; i++) {
				if (myIntArr[i]==searchInt)
					return i;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Function to get all the indexes of occurences of the given Integer
	 * in the specified Integer array
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return int[] - all the indexes related to values in the given array
	 */
	public static int[] indexOfArray (int[] myIntArr, int searchInt) {
		int[] retArr = null;
		if (myIntArr!=null) {
			int arrLen = 0;
			// The first pass counts matches so the result is sized exactly; {5,7,5} searched for 5
			// gives {0,2}, and no match gives an empty array rather than null.
			for (int i=0; i<myIntArr.length; i++) {
				if (myIntArr[i]==searchInt)
					arrLen++;
			}
			retArr = new int[arrLen];

			int j=0;
			for (int i=0; i<myIntArr.length; i++) {
				if (myIntArr[i]==searchInt)
					retArr[j++] = i;
			}

			return retArr;
		}
		return retArr;	 // retArr is null
	}

	/**
	 * Function to find number of "true" values in a boolean array
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return int - number of true values
	 */
	 public static int getTrueCount (boolean[] blnArr) {
	 	int retVal = 0;
		if (blnArr!=null) {
			for (int i=blnArr.length-1; i>=0; i--) {
				if (blnArr[i]) retVal++;
			}
			return retVal;
		}
		return retVal;
	 }

	/**
	 * Prints values of the given integer array appending a identifier to it
	 * Mostly for Debug purposes only
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return void	
	 */
	public static void print (int[] intArr, String arrName) {
		if (intArr!=null) {
			// Logs, for example, "ids[]= [1, 2, 3]"; an empty array logs "[]".
			StringBuffer listBuf = new StringBuffer ();
			listBuf.append("[");

			for (int i=0; i<intArr.length; i++) {
				listBuf.append (intArr[i]);
				if (i+1 < intArr.length) {
					listBuf.append (", ");
				}
			}

			listBuf.append("]");

			Logger.debug (CLASS_ID, new StringBuffer ().append (arrName).append ("[]= ").append (listBuf.toString ()).toString (), null);
		}
		else {	// intArr is null
			Logger.debug (CLASS_ID, new StringBuffer ().append (arrName).append ("[] is null.").toString (), null);
		}
	}

	/**
	 * Function to merge two integer arrays
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return int[] - the merged array
	 */
	public static int[] mergeArrays (int[] arrOne, int[] arrTwo)  {
		// With one side null the other array itself is returned, not a copy, so the caller shares
		// it.
		if (arrOne==null) {
			return arrTwo;
		}

		if (arrTwo==null) {
			return arrOne;
		}

		// The result keeps order, arrOne first: {1,2} and {3} give {1,2,3}.
		int[] mergedArr = new int [arrOne.length+arrTwo.length];
		System.arraycopy (arrOne, 0, mergedArr, 0, arrOne.length);
		System.arraycopy (arrTwo, 0, mergedArr, arrOne.length, arrTwo.length);
		return mergedArr;
	}

	/**
	 * Function to find if every value in the given Integer array lies between 1 and the array length.
	 * Here the occurence of number is significant, not the position.
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return true - if every value lies in that range,		
	 *		   false - otherwise
	 */
	public static boolean isNumSequenceAnyOrder (int[] intArr) {
		if (intArr!=null) {
			int indTracker = intArr.length;	// Number of digits to be searched

			for (int i=0; i<intArr.length; i++) {
				// Only membership in 1..length is tested, so duplicates pass: {2,1,3} and {1,1,3}
				// both give three hits and return true, while {1,4,2} returns false.
				for (int j=intArr.length; j>0; j--) {
					if (intArr[i]== j) {
						indTracker--;
						break;
					}
				}
			}
			if (indTracker==0) return true;
			else	return false;
		}
		return false;
	}

	/**
	 * Function to clean up an element in an integer array
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return int[] - the cleaned up integer array
	 */
	public static int[] remove (int[] Arr, int elmtNum) {
		// An index at or past the end returns the same array unchanged; elmtNum must not be
		// negative, or the copies below throw IndexOutOfBoundsException.
		if (Arr != null && Arr.length > elmtNum) {
			int lowerArr[] = new int [Arr.length-1];

			System.arraycopy (Arr, 0, lowerArr, 0, elmtNum);	// First part
			System.arraycopy (Arr, elmtNum+1, lowerArr, elmtNum, (Arr.length-elmtNum-1));	// Second part

			return lowerArr;
		}
		return Arr;
	}

	/**
	 * Function to clean up an element in a String array
	 * <B>Method Synchronization:</B> NOT SYNCHRONIZED
	 * @return String[] - the cleaned up String array
	 */
	public static String[] remove (String[] Arr, int elmtNum) {
		if (Arr != null && Arr.length > elmtNum) {
			String lowerArr[] = new String [Arr.length-1];

			System.arraycopy (Arr, 0, lowerArr, 0, elmtNum);	// First part
			System.arraycopy (Arr, elmtNum+1, lowerArr, elmtNum, (Arr.length-elmtNum-1));	// Second part

			return lowerArr;
		}
		return Arr;
	}

	public static int[] toIntArr (List iList) {
		int[] retInt = null;
		if (iList != null) {
			retInt = new int[iList.size ()];
			// Null entries stay 0, and any element that is not an Integer throws
			// ClassCastException.
			for (int j=iList.size ()-1; j>=0; j--) {
				Integer iVal = (Integer)iList.get (j);
				if (iVal != null)
					retInt[j] = iVal.intValue ();
			}
		}

		return retInt;
	}
	private final static String CLASS_ID	= "ArrayUtils";
	
}
