package org.garvivo.android.keigocatbattery.calc;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import org.garvivo.android.keigocatbattery.BaseActivity;
import org.garvivo.android.keigocatbattery.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Four-function calculator. Operations chain left to right, so 12 + 3 x 2 = gives 30; a division
 * by zero shows the error until clear.
 */
public class Calculator extends BaseActivity implements OnClickListener {

    private static final int[] digitButtonIds = {
            R.id.Button0, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
            R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9
    };
    private static final int[] operatorButtonIds = {
            R.id.ButtonPlus, R.id.ButtonMinus, R.id.ButtonTimes, R.id.ButtonDivide
    };

    private TextView display = null;
    /** The number being typed; empty when none is. */
    private String input = "";
    /** The left operand, or the last result. */
    private BigDecimal total = null;
    /** The operator button waiting for its right operand, or 0. */
    private int pendingOperator = 0;
    private boolean error = false;

    /**
     * 2.50 shows as 2.5, and 1E+2 shows as 100 rather than in exponent form.
     */
    private void showNumber(BigDecimal number) {
        display.setText(number.stripTrailingZeros().toPlainString());
    }

    /**
     * Applies the pending operator to total and the typed number; false on division by zero.
     */
    private boolean applyPending() {
        // A trailing point, as in 5., parses as 5.
        BigDecimal operand = new BigDecimal(input);
        if (pendingOperator == R.id.ButtonPlus) {
            total = total.add(operand);
        } else if (pendingOperator == R.id.ButtonMinus) {
            total = total.subtract(operand);
        } else if (pendingOperator == R.id.ButtonTimes) {
            total = total.multiply(operand);
        } else if (operand.signum() == 0) {
            error = true;
            display.setText(R.string.calc_error);
            // total and input are left as they were, and the error flag blocks every key but clear
            // and back.
            return false;
        } else {
            // 16 significant digits, so 1 ÷ 3 gives 0.3333333333333333. Without a MathContext, a
            // quotient that never ends would throw.
            total = total.divide(operand, MathContext.DECIMAL64);
        }
        return true;
    }

    /**
     * Takes the typed number into total, through the pending operator if there is one.
     */
    private boolean takeInput() {
        // With nothing typed, total and the operator stay, so 5 + x makes times the pending
        // operator.
        if (input.isEmpty()) {
            return true;
        }
        if (pendingOperator == 0) {
            // With no pending operator, the typed number replaces total, so typing after = starts
            // a new calculation.
            total = new BigDecimal(input);
        } else if (!applyPending()) {
            return false;
        }
        input = "";
        showNumber(total);
        return true;
    }

    private void clear() {
        input = "";
        total = null;
        pendingOperator = 0;
        error = false;
        display.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        vibrate();

        // Back and clear are checked before the error flag, so both still work while the error
        // shows.
        if (id == R.id.ButtonBack) {
            finish();
        } else if (id == R.id.ButtonClear) {
            clear();
        } else if (error) {
            // Only clear leaves the error.
        } else if (id == R.id.ButtonPoint) {
            if (!input.contains(".")) {
                // A point typed first gives 0.
                input = (input.isEmpty() ? "0" : input) + ".";
                display.setText(input);
            }
        } else if (id == R.id.ButtonEquals) {
            // = does nothing without both an operator and a typed number, so 5 + = keeps 5 with
            // plus pending. After =, total holds the result, and an operator continues from it.
            if (pendingOperator != 0 && !input.isEmpty() && takeInput()) {
                pendingOperator = 0;
            }
        } else if (v.getTag() != null) {
            // The tag is an Integer, and string concatenation appends its digit. Leading zeros
            // such as 007 parse as 7.
            input = input + v.getTag();
            display.setText(input);
        } else if (takeInput() && total != null) {
            pendingOperator = id;
        }
    }

    private void setupViews() {
        this.setContentView(R.layout.activity_calculator);

        display = this.findViewById(R.id.TextDisplay);
        this.findViewById(R.id.ButtonBack).setOnClickListener(this);
        this.findViewById(R.id.ButtonClear).setOnClickListener(this);
        this.findViewById(R.id.ButtonPoint).setOnClickListener(this);
        this.findViewById(R.id.ButtonEquals).setOnClickListener(this);
        // A digit button carries its digit in its tag.
        for (int digit = 0; digit < digitButtonIds.length; digit++) {
            View button = this.findViewById(digitButtonIds[digit]);
            // The tag is the array index, so digitButtonIds must list the buttons in order 0 to 9.
            button.setTag(digit);
            button.setOnClickListener(this);
        }
        for (int operatorId : operatorButtonIds) {
            this.findViewById(operatorId).setOnClickListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
    }
}
