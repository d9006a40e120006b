/*
 * Runs a four-function calculator in a dialog and hands the final text back through
 * OnUpdateResultListener. The whole expression lives in the string value, such as "12x3", while
 * action records which operator is pending. Digit buttons append through addNumber and operator
 * buttons through addAction. getAmount1 and getAmount2 split value around the pending operator's
 * symbol, and setCalculation applies the operator and replaces value with the rounded result so
 * input continues from it. Yes evaluates anything pending and returns the displayed text; No
 * returns an empty string.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

public class DialogCalculator extends DialogFragment
{
	private static final String TAG = "DIALOG_CALCULATOR";

	/**
	 * Action codes; getOperator maps each to the symbol written into value, and NO_ACTION maps to
	 * an empty string.
	 */
	private static final int NO_ACTION = -2;
	private static final int ADDITION = 1;
	private static final int SUBTRACTION = 2;
	private static final int MULTIPLICATION = 3;
	private static final int DIVISION = 4;

	private int action = NO_ACTION;
	private Context context;
	/**
	 * Expression text shown in textResult; it starts as the value given to newInstance and must
	 * not be null, since most handlers call isEmpty on it.
	 */
	private String value;

	private double amount1 = 0f;
	private double amount2 = 0f;
	/**
	 * Last evaluated result; getAmount1 falls back to it when no operator symbol is found after
	 * the first character.
	 */
	private double result = 0f;

	private TextView textResult;
	private TextView textOperator;

	private Functions functions;
	private OnUpdateResultListener updateListener;

	private void initialize(
			Context context, String value, OnUpdateResultListener listener
	)
	{
		this.updateListener = listener;

		this.value = value;
		this.context = context;

		functions = new Functions(context);
	}

	public static DialogCalculator newInstance(
			Context context, String value, OnUpdateResultListener listener
	)
	{
		Log.i(TAG, "DialogCalculator()");

		DialogCalculator dialog = new DialogCalculator();

		dialog.initialize(context, value, listener);

		return dialog;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_calculator, container);

		assert getDialog() != null;

		Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

		// Retains the instance because value, listener and the other fields come from newInstance
		// and are not saved in the fragment arguments.
		setRetainInstance(true);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if(functions != null && !functions.isLandscape())
		{
			assert getDialog() != null;

			Objects.requireNonNull(getDialog().getWindow()).setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Theme theme = new Theme(context, view);
		theme.setLayoutMain(R.id.layoutMain);
		theme.setTitleDialog(R.id.titleDialog);

		textOperator = theme.setCalculatorTextResult(R.id.textOperator);
		textResult = theme.setCalculatorTextResult(R.id.textResult);

		Button buttonClear = view.findViewById(R.id.buttonClear);
		Button buttonResult = view.findViewById(R.id.buttonResult);

		View imageDelete = theme.setCalculatorImageDelete(R.id.imageDelete);

		View buttonSign = theme.setCalculatorButtonOperator(R.id.buttonSign);
		View buttonDivide = theme.setCalculatorButtonOperator(R.id.buttonDivide);
		View buttonMultiply = theme.setCalculatorButtonOperator(R.id.buttonMultiply);
		View buttonAdd = theme.setCalculatorButtonOperator(R.id.buttonAdd);
		View buttonDeduct = theme.setCalculatorButtonOperator(R.id.buttonDeduct);

		View buttonPoint = theme.setCalculatorButtonNumber(R.id.buttonPoint);
		View button0 = theme.setCalculatorButtonNumber(R.id.button0);
		View button1 = theme.setCalculatorButtonNumber(R.id.button1);
		View button2 = theme.setCalculatorButtonNumber(R.id.button2);
		View button3 = theme.setCalculatorButtonNumber(R.id.button3);
		View button4 = theme.setCalculatorButtonNumber(R.id.button4);
		View button5 = theme.setCalculatorButtonNumber(R.id.button5);
		View button6 = theme.setCalculatorButtonNumber(R.id.button6);
		View button7 = theme.setCalculatorButtonNumber(R.id.button7);
		View button8 = theme.setCalculatorButtonNumber(R.id.button8);
		View button9 = theme.setCalculatorButtonNumber(R.id.button9);

		View buttonYes = theme.setButton(R.id.buttonYes);
		View buttonNo = theme.setButton(R.id.buttonNo);

		textOperator.setText("");
		textResult.setText(value);

		buttonClear.setOnClickListener(v -> handleClearClick(v));

		imageDelete.setOnClickListener(v -> handleDeleteDigitClick(v));

		buttonSign.setOnClickListener(v -> handleSignToggleClick(v));

		buttonDivide.setOnClickListener(v -> handleDivideClick(v));

		buttonMultiply.setOnClickListener(v -> handleMultiplyClick(v));

		buttonAdd.setOnClickListener(v -> handleAddClick(v));

		buttonDeduct.setOnClickListener(v -> handleSubtractClick(v));

		buttonResult.setOnClickListener(v -> handleEqualsClick(v));

		buttonPoint.setOnClickListener(v -> handleDecimalClick(v));

		button0.setOnClickListener(v -> handleDigit0Click(v));

		button1.setOnClickListener(v -> handleDigit1Click(v));

		button2.setOnClickListener(v -> handleDigit2Click(v));

		button3.setOnClickListener(v -> handleDigit3Click(v));

		button4.setOnClickListener(v -> handleDigit4Click(v));

		button5.setOnClickListener(v -> handleDigit5Click(v));

		button6.setOnClickListener(v -> handleDigit6Click(v));

		button7.setOnClickListener(v -> handleDigit7Click(v));

		button8.setOnClickListener(v -> handleDigit8Click(v));

		button9.setOnClickListener(v -> handleDigit9Click(v));

		buttonYes.setOnClickListener(v -> handleConfirmResultClick(v));

		buttonNo.setOnClickListener(v -> handleCancelResultClick(v));
	}

	/**
	 * A pending operator is evaluated first, so operations chain left to right: with value "2+3",
	 * pressing x computes 5, then value becomes the rounded 5 followed by x, with MULTIPLICATION
	 * pending. Nothing happens while value is empty.
	 */
	private void addAction(int action)
	{
		if(!value.isEmpty())
		{
			Log.i(TAG, "addAction() > this action: " + getOperator(action));

			if(this.action == ADDITION || this.action == SUBTRACTION || this.action == MULTIPLICATION || this.action == DIVISION)
			{
				Log.i(TAG, "addAction() > last action: " + getOperator(this.action));

				setCalculation();
			}

			this.action = action;
			value += getOperator(this.action);
			textResult.setText(value);
			textOperator.setText(getOperator(this.action));
		}
	}

	private void addNumber(String number)
	{
		if(value.isEmpty() && number.equals("."))
		{
			// A leading point is not accepted
			textResult.setText("");
		}
		else
		{
			value += number;
			textResult.setText(value);
		}
	}

	/**
	 * With value "12x3" and MULTIPLICATION pending, the symbol sits at index 2, giving 12. When
	 * action is NO_ACTION or the symbol is not found, the index is not positive and the previous
	 * result is used instead.
	 */
	private double getAmount1()
	{
		double amount = 0f;

		if(!value.isEmpty())
		{
			// The search starts after the first character, so a negative left operand such as
			// "-5-3" keeps its leading minus sign.
			int index = action == NO_ACTION ? -1 : value.indexOf(getOperator(action), 1);

			if(index > 0)
			{
				String operand = value.substring(0, index);

				amount = functions.strToDouble(operand);
			}
			else
			{
				Log.i(TAG, "getAmount1() > value: " + value + ", index: " + index);

				amount = result;
			}
		}

		return amount;
	}

	/**
	 * Reads the text after the pending operator's symbol: for "-5-3" the search from index 1 finds
	 * the minus at 2 and yields 3. Without a pending operator it returns 0.
	 */
	private double getAmount2()
	{
		double amount = 0f;

		if(!value.isEmpty())
		{
			int index = action == NO_ACTION ? -1 : value.indexOf(getOperator(action), 1);
			int length = value.length();

			if(index > 0 && length > 0)
			{
				// The pre-increment skips the operator symbol itself.
				String operand = value.substring(++index, length);

				amount = functions.strToDouble(operand);
			}
			else
			{
				Log.i(TAG, "getAmount2() > value: " + value + ", index: " + index);
			}
		}

		return amount;
	}

	/**
	 * These symbols must match the ones isEndOperator checks and the ones searched for in
	 * getAmount1 and getAmount2, or the expression cannot be split.
	 */
	private String getOperator(int action)
	{
		String operator = "";

		switch(action)
		{
			case ADDITION:
				operator = "+";
				break;
			case SUBTRACTION:
				operator = "-";
				break;
			case MULTIPLICATION:
				operator = "x";
				break;
			case DIVISION:
				operator = "÷";
				break;
		}

		return operator;
	}

	/**
	 * Used to ignore a point right after an operator and to reset action when Delete removes a
	 * trailing operator.
	 */
	private boolean isEndOperator()
	{
		boolean endsWithOperator = false;

		if(!value.isEmpty())
		{
			int length = value.length();
			String lastChar = value.substring(length - 1, length);

			if(lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("x") || lastChar.equals("÷"))
			{
				endsWithOperator = true;
			}
		}

		return endsWithOperator;
	}

	/**
	 * With value "12x3" and MULTIPLICATION pending, this computes 36, stores it in result and
	 * replaces value with its rounded text, so the next digit or operator continues from it;
	 * textOperator then shows =. Division follows double arithmetic, so a zero divisor gives
	 * Infinity or NaN rather than an exception.
	 */
	private void setCalculation()
	{
		if(!value.isEmpty())
		{
			amount1 = getAmount1();
			amount2 = getAmount2();

			String text = "";

			switch(action)
			{
				// With no pending action the typed number itself becomes the result and is
				// redisplayed.
				case NO_ACTION:

					result = functions.strToDouble(value);

					break;
				case ADDITION:

					result = (amount1 + amount2);

					break;
				case SUBTRACTION:

					result = (amount1 - amount2);

					break;
				case MULTIPLICATION:

					result = (amount1 * amount2);

					break;
				case DIVISION:

					result = (amount1 / amount2);

					break;
			}

			Log.i(TAG, "setCalculation(): " + amount1 + " " + getOperator(action) + " " + amount2 + " = " + result);

			value = functions.roundDouble(result);
			text += value;

			textResult.setText(text);
			textOperator.setText("=");
		}
	}

	/**
	 * Resets every piece of state, including result, so getAmount1 can no longer fall back to an
	 * earlier value.
	 */
	private void setClear()
	{
		Log.i(TAG, "setClear() > Clear all!");

		action = NO_ACTION;
		amount1 = 0f;
		amount2 = 0f;
		result = 0f;
		value = "";
		textResult.setText("");
		textOperator.setText("");
	}

	private void handleClearClick(View view)
	{
		setClear();
	}

	private void handleDeleteDigitClick(View view)
	{
		if(!value.isEmpty())
		{
			// Removing a trailing operator also clears the pending action, leaving value as a
			// single operand again.
			if(isEndOperator())
			{
				action = NO_ACTION;
				textOperator.setText("");
			}

			value = value.substring(0, value.length() - 1);

			textResult.setText(value);
		}
	}

	/**
	 * Parses all of value as one number and replaces it with its negation; the negated amount also
	 * lands in amount1, which the next setCalculation overwrites.
	 */
	private void handleSignToggleClick(View view)
	{
		if(!value.isEmpty())
		{
			amount1 = functions.strToDouble(value) * -1;

			value = functions.roundDouble(amount1);

			textResult.setText(value);
			textOperator.setText("±");
		}
	}

	private void handleDivideClick(View view)
	{
		addAction(DIVISION);
	}

	private void handleMultiplyClick(View view)
	{
		addAction(MULTIPLICATION);
	}

	private void handleAddClick(View view)
	{
		addAction(ADDITION);
	}

	private void handleSubtractClick(View view)
	{
		addAction(SUBTRACTION);
	}

	/**
	 * Clearing action matters: if MULTIPLICATION stayed pending after "12x3" gave 36, pressing +
	 * would find no x in "36", take result 36 and multiply it by 0.
	 */
	private void handleEqualsClick(View view)
	{
		setCalculation();

		action = NO_ACTION;
	}

	private void handleDecimalClick(View view)
	{
		// A point directly after an operator is ignored; addNumber separately rejects a point at
		// the start.
		if(!isEndOperator())
		{
			addNumber(".");
		}
	}

	private void handleDigit0Click(View view)
	{
		addNumber("0");
	}

	private void handleDigit1Click(View view)
	{
		addNumber("1");
	}

	private void handleDigit2Click(View view)
	{
		addNumber("2");
	}

	private void handleDigit3Click(View view)
	{
		addNumber("3");
	}

	private void handleDigit4Click(View view)
	{
		addNumber("4");
	}

	private void handleDigit5Click(View view)
	{
		addNumber("5");
	}

	private void handleDigit6Click(View view)
	{
		addNumber("6");
	}

	private void handleDigit7Click(View view)
	{
		addNumber("7");
	}

	private void handleDigit8Click(View view)
	{
		addNumber("8");
	}

	private void handleDigit9Click(View view)
	{
		addNumber("9");
	}

	private void handleConfirmResultClick(View view)
	{
		// Evaluates a pending expression so the listener receives a number rather than text such
		// as "12x3"; with no pending action the displayed text is sent as it stands.
		if(action != NO_ACTION)
		{
			setCalculation();
		}

		updateListener.onUpdateResult(textResult.getText().toString());

		dismiss();
	}

	private void handleCancelResultClick(View view)
	{
		// On cancel the listener receives an empty string, the same text Yes sends when the
		// display is empty.
		updateListener.onUpdateResult("");

		dismiss();
	}

	public interface OnUpdateResultListener
	{
		void onUpdateResult(String result);
	}
}
