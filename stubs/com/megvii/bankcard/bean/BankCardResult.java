package com.megvii.bankcard.bean;

/**
 * Stand-in for the bank-card recognition device SDK: what one camera frame was read as.
 */
public class BankCardResult {

    /** One read character of the card number. */
    public static class CharacterResult {
        public float confidence;
    }

    /** The card number read, "" when nothing was read. */
    public String bankCardNumber = "";
    /** 0 to 1. */
    public float confidence;
    public CharacterResult[] characters = new CharacterResult[0];
}
