/*
 * Holds per-row settings for a pushed form's elements in parallel arrays indexed by row, plus
 * runtime values per dependency row (input instance, filter clause, parameter array) and an
 * infolet cache. The row getters return a default (null, empty string, -1, 1, 0 or false) when
 * their array is null or the row is past its end. The depRow getters choose a slot by comparing
 * depRow with maxDepRow. Up to maxDepRow, each row uses its own slot. Beyond it, extra rows get
 * their own slots only when the maxDepRow row depends on a multi-row element; otherwise they share
 * maxDepRow's slot. The setters grow the arrays to fit depRow.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PushSession implements Serializable {

	String[] displayColumnArr;

	String[] storedColumnArr;

	String[] displayColSeqsArr;

	long[] inputInfoletArr;

	int[] inputInfoletTypeArr;

	int[] inputInfoletRunModeArr;

	String[] nameArr;

	int[] kindArr;

	int[] resultTypeArr;

	boolean[] multiRowArr;

	/**
	 * For each row, the 1-based indexes of the rows it depends on, checked against multiRowArr by
	 * hasMultirowDependencies.
	 */
	int[][] dependenciesArr;

	List[] inputParamsListArr; // Each elements holds a list of varArr

	List[] filtersListArr; // Each element holds a list of filters

	String[] archiveArr;

	long[] inputInstanceArr;

	String[] filterClauseArr;

	/**
	 * Each slot holds the Object[] of parameters for one dependency row, cast back in getParamArr.
	 */
	Object[] paramArr;

	HashMap infoletCache;

	public String getName(int row) {
		if (nameArr != null && row < nameArr.length)
			return nameArr[row];
		else
			return null;
	}

	public int getKind(int row) {
		if (kindArr != null && row < kindArr.length)
			return kindArr[row];
		else
			return 1;
	}

	public int getResultType(int row) {
		if (resultTypeArr != null && row < resultTypeArr.length)
			return resultTypeArr[row];
		else
			return 0;
	}

	public boolean isMultiRow(int row) {
		if (multiRowArr != null && row < multiRowArr.length)
			return multiRowArr[row];
		else
			return false;
	}

	public long getInputInfolet(int row) {
		if (inputInfoletArr != null && row < inputInfoletArr.length)
			return inputInfoletArr[row]; // This is the infoletId
		else
			return -1;
	}

	public String getDisplayColumn(int row) {
		if (displayColumnArr != null && row < displayColumnArr.length)
			return displayColumnArr[row];
		else
			return "";
	}

	public String getStoredColumn(int row) {
		if (storedColumnArr != null && row < storedColumnArr.length)
			return storedColumnArr[row];
		else
			return "";
	}

	public String getDisplayColSeqs(int row) {
		if (displayColSeqsArr != null && row < displayColSeqsArr.length)
			return displayColSeqsArr[row];
		else
			return "";
	}

	public int getInputInfoletType(int row) {
		if (inputInfoletTypeArr != null && row < inputInfoletTypeArr.length)
			return inputInfoletTypeArr[row];
		else
			return -1;
	}

	public int getInputInfoletRunMode(int row) {
		if (inputInfoletRunModeArr != null && row < inputInfoletRunModeArr.length)
			return inputInfoletRunModeArr[row];
		else
			return -1;
	}

	public int[] getDependencies(int row) {
		if (dependenciesArr != null && row < dependenciesArr.length)
			return dependenciesArr[row];
		else
			return null;
	}

	public List getInputParamsList(int row) {
		if (inputParamsListArr != null && row < inputParamsListArr.length)
			return inputParamsListArr[row];
		else
			return null;
	}

	public List getFiltersList(int row) {
		if (filtersListArr != null && row < filtersListArr.length)
			return filtersListArr[row];
		else
			return null;
	}

	public String getArchive(int row) {
		if (archiveArr != null && row < archiveArr.length)
			return archiveArr[row];
		else
			return null;
	}

	/**
	 * Example: with maxDepRow 2 and depRow 4, if row 2 has a multi-row dependency the result is
	 * slot 4 when it exists, else -1; otherwise it is slot 2. The array must not be null, and a
	 * depRow at or below maxDepRow is read without a bounds check.
	 */
	public long getInputInstance(int depRow, int maxDepRow) {
		if (depRow > maxDepRow) {
			if (hasMultirowDependencies(maxDepRow)) {
				if (depRow < inputInstanceArr.length)
					return inputInstanceArr[depRow];
			} else
				return inputInstanceArr[maxDepRow];
		} else
			return inputInstanceArr[depRow];
		return -1;
	}

	/**
	 * Grows the array to exactly depRow + 1 slots when needed, keeping the old entries; any
	 * skipped slots stay 0.
	 */
	public void setInputInstance(int depRow, long inputInstance) {
		if (depRow >= inputInstanceArr.length) {
			long[] tempArr = new long[depRow + 1];
			System.arraycopy(inputInstanceArr, 0, tempArr, 0, inputInstanceArr.length);
			inputInstanceArr = tempArr;
		}
		inputInstanceArr[depRow] = inputInstance;
	}

	/**
	 * Uses the same slot choice as getInputInstance, returning an empty string when a multi-row
	 * case has no slot yet.
	 */
	public String getFilterClause(int depRow, int maxDepRow) {
		if (depRow > maxDepRow) {
			if (hasMultirowDependencies(maxDepRow)) {
				if (depRow < filterClauseArr.length)
					return filterClauseArr[depRow];
			} else
				return filterClauseArr[maxDepRow];
		} else
			return filterClauseArr[depRow];
		return "";
	}

	/**
	 * Grows the array like setInputInstance; any skipped slots stay null.
	 */
	public void setFilterClause(int depRow, String filterClause) {
		if (depRow >= filterClauseArr.length) {
			String[] tempArr = new String[depRow + 1];
			System.arraycopy(filterClauseArr, 0, tempArr, 0, filterClauseArr.length);
			filterClauseArr = tempArr;
		}
		filterClauseArr[depRow] = filterClause;
	}

	public Object[] getParamArr(int depRow, int maxDepRow) {
		if (depRow > maxDepRow) {
			if (hasMultirowDependencies(maxDepRow)) {
				if (depRow < paramArr.length)
					return (Object[]) paramArr[depRow];
			} else
				return (Object[]) paramArr[maxDepRow];
		} else
			return (Object[]) paramArr[depRow];
		return null;
	}

	/**
	 * The parameter shadows the field, so the field is reached through this.
	 */
	public void setParamArr(int depRow, Object[] paramArr) {
		if (depRow >= this.paramArr.length) {
			Object[] tempArr = new Object[depRow + 1];
			System.arraycopy(this.paramArr, 0, tempArr, 0, this.paramArr.length);
			this.paramArr = tempArr;
		}
		this.paramArr[depRow] = paramArr;
	}

	public HashMap getInfoletCache() {
		return infoletCache;
	}

	/**
	 * Reads dependenciesArr[row] without a bounds check, so row must be in range. Returns true if
	 * any listed dependency row is multi-row, and false when the row has no dependencies.
	 */
	private boolean hasMultirowDependencies(int row) {
		int[] dependenciesArr = this.dependenciesArr[row];

		if (dependenciesArr == null)
			return false;

		boolean retVal = false;
		for (int i = 0; i < dependenciesArr.length; ++i) {
			// Dependency indexes are 1-based
			int depIndex = dependenciesArr[i];
			// Example: a dependency index of 3 checks multiRowArr[2].
			if (multiRowArr[depIndex - 1])
				retVal = true;
		}
		return retVal;
	}
}
