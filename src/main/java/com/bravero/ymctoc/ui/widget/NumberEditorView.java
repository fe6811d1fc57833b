/*
 * Edits an integer between minNumber and maxNumber with a decrease button, a text field and an
 * increase button, all of which write to currentNumber. Button taps go through setText, which
 * clamps the value and writes the field. Typed text is parsed and clamped in the TextWatcher,
 * which also reports the value to the listener. Reports start only once userChanged is true, so
 * values set from code before any user interaction stay silent. Call setMaxNumber before
 * setMinNumber: with the default maximum of 1, setMinNumber(5) leaves both the minimum and the
 * value at 1.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;

/**
 * 数字编辑器
 *
 */
public class NumberEditorView extends LinearLayout {

    private int currentNumber = 0;
    private int maxNumber  = 1;
    private int minNumber = 0;

    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private EditText editText;
    /**
     * Becomes true on a button tap or a focus change of the field and is never reset, so from then
     * on code-driven text changes are reported too.
     */
    private boolean userChanged = false;
    String lastText = null;
    private onTextChangedListener textChangedListener;

    public NumberEditorView(Context context) {
        super(context);
        init(context);
    }

    public NumberEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.number_editor,this);

        decreaseButton=(ImageButton)findViewById(R.id.btn_decrease);
        increaseButton=(ImageButton)findViewById(R.id.btn_increase);
        editText = (EditText)findViewById(R.id.number_editor_editext);


        decreaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userChanged = true;
                increaseButton.setEnabled(true);
                // When the value is one above the minimum, this tap reaches the minimum, so the
                // decrease button is disabled. With minimum 1 and value 2, the value becomes 1 and
                // the button turns off.
                if(currentNumber == minNumber+1){
                    decreaseButton.setEnabled(false);
                    currentNumber--;
                    setText(currentNumber);

                }else{

                    currentNumber--;
                    setText(currentNumber);

                }
            }
        });

        increaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	userChanged = true;
                // The increase button is not disabled here; at the maximum setText clamps, so
                // further taps leave the value at maxNumber.
                currentNumber++;
                setText(currentNumber);
                if(currentNumber > 0) {
                    decreaseButton.setEnabled(true);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text fails to parse and the exception is swallowed, so
                // currentNumber keeps its last value and no change is reported.
                try{
                    int inputNumber = Integer.parseInt(s.toString());
                    // Out-of-range input is replaced by the nearest bound, and that setText runs
                    // this watcher again with an in-range value. With maxNumber 5, typing 9 leaves
                    // "5" in the field and currentNumber at 5.
                    if(inputNumber > maxNumber){
                        editText.setText(maxNumber+"");
                        currentNumber = maxNumber;
                    }else if(inputNumber < minNumber){
                        editText.setText(minNumber+"");
                        currentNumber = minNumber;
                    }else{
                        currentNumber = inputNumber;
                    }
                    editText.setSelection(editText.getText().toString().length());
                    if(textChangedListener != null && userChanged) {
                        textChangedListener.onNumberChanged(currentNumber);
                    }
                }catch (Exception e){
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	// A focus change in either direction counts as user interaction, and gaining focus
            	// moves the cursor to the end of the text.
            	userChanged = true;
                if(hasFocus){
                    CharSequence text = editText.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        });


    }
    /**
     * Reads the field's current text rather than currentNumber, and returns 0 when the text is
     * empty or cannot be parsed.
     */
    public int getEditTextNumber(){
        String editTextString = editText.getText().toString();
        if(TextUtils.isEmpty(editTextString)){
            editTextString = "0";
        }
        try{
            int editTextNumber = Integer.parseInt(editTextString);
            return editTextNumber;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getMinNumber() {
        return minNumber;
    }

    /**
     * Changes only the clickability of the buttons and leaves their enabled states from the range
     * logic untouched, while enabling or disabling the text field itself.
     */
    public void setEable(boolean enable){
        editText.setEnabled(enable);
        if(enable){
            decreaseButton.setClickable(true);
            increaseButton.setClickable(true);
        }else{
            decreaseButton.setClickable(false);
            increaseButton.setClickable(false);
        }
    }

    public void setEditOnClickListener(OnClickListener l){
        editText.setClickable(true);
        editText.setOnClickListener(l);
    }

    public void setEditTextChangedListener(onTextChangedListener l){
        this.textChangedListener = l;
    }

    public void setEditTextColor(int redId){
        editText.setTextColor(redId);
    }

    public void setEditTextDisable(){
        editText.setEnabled(false);
    }

    public void setLeftEnable(boolean enable){
        decreaseButton.setEnabled(enable);
    }

    /**
     * A maximum below the minimum is raised to the minimum. A value above the new maximum is cut
     * down to it and written back into the field, and the increase button is enabled only while
     * the value stays below the maximum.
     */
    public void setMaxNumber(int number){
        maxNumber = number;
        if(maxNumber < minNumber){
            maxNumber = minNumber;
        }
        if(currentNumber >= maxNumber){
            increaseButton.setEnabled(false);
        }else {
            increaseButton.setEnabled(true);
        }
        if(currentNumber > maxNumber){
            currentNumber = maxNumber;
            editText.setText(""+maxNumber);
            postInvalidate();
        }
    }

    /**
     * Resets currentNumber to the new minimum rather than only clamping it, with both capped at
     * maxNumber, then refreshes the field and both buttons.
     */
    public void setMinNumber(int Number){
        if(Number > maxNumber){
            currentNumber = maxNumber;
            minNumber = maxNumber;
        }else{
            currentNumber = Number;
            minNumber = Number;
        }
        this.editText.setText(""+currentNumber);
        if(currentNumber <= minNumber){
            decreaseButton.setEnabled(false);
        }else{
            decreaseButton.setEnabled(true);
        }

        if(currentNumber >= maxNumber){
            increaseButton.setEnabled(false);
        }else {
            increaseButton.setEnabled(true);
        }
    }

    public void setRightEnable(boolean enable){
        increaseButton.setEnabled(enable);
    }

    /**
     * A value at or below minNumber shows minNumber and a value above maxNumber shows maxNumber.
     * Writing the field also runs the TextWatcher, which reports to the listener once userChanged
     * is set.
     */
    public void setText(int number) {

        if(number > maxNumber){
            editText.setText(""+maxNumber);
            currentNumber  = maxNumber;
        }else if(number <= minNumber){
            editText.setText(""+minNumber);
            currentNumber  = minNumber;
        }else{
            editText.setText(""+number);
            currentNumber  = number;
        }
        editText.setSelection(editText.getText().toString().length());
    }

    public interface onTextChangedListener {
        public void onNumberChanged(int newNumber);
    }
}
