/*
 * A recursive-descent evaluator: parseSum handles + and -, parseProduct handles * and /, and
 * parseFactor handles unary minus, parentheses, numbers and variables, each level calling the next
 * for its operands. All levels share the expression and the mPos cursor as fields, so one instance
 * cannot evaluate two formulas at once. Variables persist across evaluate calls.
 */
package com.renletix.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates an arithmetic formula such as "X+Y" or "(X*5)-Y/2": numbers, named variables,
 * + - * /, parentheses and unary minus, with the usual precedence. A malformed formula or an
 * unknown variable throws an ArithmeticException.
 */
public class MathEval {

	private Map<String, Double> mVariables = new HashMap<String, Double>();
	private String mExpression;
	private int mPos;

	public MathEval setVariable(String name, double value) {
		mVariables.put(name, value);
		return this;
	}

	public double evaluate(String expression) {
		mExpression = expression;
		mPos = 0;
		// Anything left after parsing is an error: in "2 3", the 3 is still unread once 2 is
		// returned.
		double result = parseSum();
		skipSpaces();
		if (mPos < mExpression.length()) {
			throw new ArithmeticException("Unexpected '" + mExpression.charAt(mPos) + "' at " + mPos + " in " + mExpression);
		}
		return result;
	}

	private double parseSum() {
		double result = parseProduct();
		while (true) {
			// Looping left to right makes subtraction left-associative, so "8-3-2" is (8-3)-2 = 3.
			if (take('+')) {
				result += parseProduct();
			} else if (take('-')) {
				result -= parseProduct();
			} else {
				return result;
			}
		}
	}

	private double parseProduct() {
		double result = parseFactor();
		while (true) {
			if (take('*')) {
				result *= parseFactor();
			} else if (take('/')) {
				// Division by zero throws nothing: by double arithmetic 1/0 gives Infinity and 0/0
				// gives NaN.
				result /= parseFactor();
			} else {
				return result;
			}
		}
	}

	private double parseFactor() {
		if (take('-')) {
			// Unary minus binds tighter than * and /: "-2*3" is (-2)*3, and "--2" is 2.
			return -parseFactor();
		}
		if (take('(')) {
			double result = parseSum();
			if (!take(')')) {
				throw new ArithmeticException("Missing ')' in " + mExpression);
			}
			return result;
		}

		skipSpaces();
		int start = mPos;
		if (mPos < mExpression.length() && (Character.isDigit(mExpression.charAt(mPos)) || mExpression.charAt(mPos) == '.')) {
			// Digits and dots are gathered greedily, so "1.2.3" reaches parseDouble and is
			// reported as a bad number.
			while (mPos < mExpression.length() && (Character.isDigit(mExpression.charAt(mPos)) || mExpression.charAt(mPos) == '.')) {
				mPos++;
			}
			try {
				return Double.parseDouble(mExpression.substring(start, mPos));
			} catch (NumberFormatException e) {
				throw new ArithmeticException("Bad number '" + mExpression.substring(start, mPos) + "' in " + mExpression);
			}
		}
		if (mPos < mExpression.length() && Character.isLetter(mExpression.charAt(mPos))) {
			// A name starts with a letter and may then hold letters, digits and '_'; the lookup is
			// case-sensitive.
			while (mPos < mExpression.length() && (Character.isLetterOrDigit(mExpression.charAt(mPos)) || mExpression.charAt(mPos) == '_')) {
				mPos++;
			}
			String name = mExpression.substring(start, mPos);
			Double value = mVariables.get(name);
			if (value == null) {
				throw new ArithmeticException("Unknown variable '" + name + "' in " + mExpression);
			}
			return value;
		}
		throw new ArithmeticException("Value expected at " + mPos + " in " + mExpression);
	}

	/**
	 * Skips spaces, then consumes c if it comes next.
	 */
	private boolean take(char c) {
		skipSpaces();
		if (mPos < mExpression.length() && mExpression.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (mPos < mExpression.length() && Character.isWhitespace(mExpression.charAt(mPos))) {
			mPos++;
		}
	}
}
