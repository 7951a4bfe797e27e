/*
 * Holds a digit index string, an alphabetic index string and an array of strings together; the
 * class is package-private, so only the t9 package can build or read it.
 */
package com.soltanor.atingtalk2.t9;

class T9AlphaIndexItem {
	private String digitIndex;
	private String alphaIndex;
	private String[] indexAlphas;

	/**
	 * The constructor assigns through the setters and stores its first argument as the digit
	 * index.
	 */
	public T9AlphaIndexItem(String convertKeypadLettersToDigits, String alphaIndex,
			String[] indexAlhpas) {
		setDigitIndex(convertKeypadLettersToDigits);
		setAlphaIndex(alphaIndex);
		setIndexAlphas(indexAlhpas);
	}

	@Override
	public String toString() {
		return "\nT9AlphaIndexItem [index=" + getDigitIndex() + ", indexAlpha="
				+ getIndexAlphas() + "]";
	}

	public String getDigitIndex() {
		return digitIndex;
	}

	public void setDigitIndex(String digitIndex) {
		this.digitIndex = digitIndex;
	}

	public String getAlphaIndex() {
		return alphaIndex;
	}

	public void setAlphaIndex(String alphaIndex) {
		this.alphaIndex = alphaIndex;
	}

	public String[] getIndexAlphas() {
		return indexAlphas;
	}

	public void setIndexAlphas(String[] indexAlphas) {
		this.indexAlphas = indexAlphas;
	}

}
