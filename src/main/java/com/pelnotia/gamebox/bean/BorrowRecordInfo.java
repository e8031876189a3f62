/*
 * Holds one borrow record's time, description, loan and redeem amounts, and title as strings.
 */
package com.pelnotia.gamebox.bean;

public class BorrowRecordInfo {

    public String created_at;
    public String desc;
    public String loan_amount;
    public String redeem_amount;
    public String title;
}
