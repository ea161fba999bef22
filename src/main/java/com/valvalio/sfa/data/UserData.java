/*
 * Holds one employee row for the staff list as plain fields, filled once through the constructor
 * and then read or changed through matching getters and setters. Every value except choice is kept
 * as a String exactly as given, so dates, codes and ordering values are never parsed or checked
 * here. No equals or hashCode is defined, so two instances with the same values are still
 * different objects in sets, maps and list lookups.
 */
package com.valvalio.sfa.data;

// 직원목록 list
public class UserData {

    /**
     * Fields may be null, since nothing checks them; a null shows up as the text null in toString.
     */
    private String MEMBER_SEQ; //멤버시퀀스(pk)
    private String GROUP_DIVISION; //부서코드
    private String DIVISION; //직위코드
    private String NAME; //이름
    private String LVL; //순서
    /**
     * Both dates are raw strings, so any comparison or sorting on them works on text, not calendar
     * order, unless the caller parses them first.
     */
    private String DATE_C; //입사일
    private String DATE_E; //퇴사일
    private String PARENT_DIVISION; //부모부서코드
    private String USER_NM; //아이디
    private String EMAIL; //이메일
    private String PHONE; //전화번호(개인핸드폰)
    private String TELEPHONE; //사내 개별 전화번호
    private String KEYWORD; //검색 키워드
    private String JOB_GRADE; //직급
    private String JOB_POSITION; //직책
    private String FILE_URL;  //이미지 url
    /**
     * USER_ID and USER_NM are separate fields; the constructor sets each from its own argument,
     * and neither is derived from the other.
     */
    private String USER_ID;
    private String CATEGORY;
    /**
     * The only non-String field, a mutable selection flag with no default of its own: its first
     * value always comes from the last constructor argument and can later be flipped through
     * setChoice.
     */
    private boolean choice;


    /**
     * Arguments are positional and nearly all are String, so swapping two of them (for example
     * EMAIL and PHONE) still compiles and silently stores values in the wrong fields; keep calls
     * in exactly this field order.
     */
    public UserData(String MEMBER_SEQ, String GROUP_DIVISION, String DIVISION, String NAME, String LVL, String DATE_C, String DATE_E, String PARENT_DIVISION, String USER_NM, String EMAIL, String PHONE, String TELEPHONE, String KEYWORD, String JOB_GRADE, String JOB_POSITION, String FILE_URL, String USER_ID, String CATEGORY, boolean choice) {
        // Each argument is stored as the same reference with no trimming, copying or null
        // handling, so the object reflects its input as given.
        this.MEMBER_SEQ = MEMBER_SEQ;
        this.GROUP_DIVISION = GROUP_DIVISION;
        this.DIVISION = DIVISION;
        this.NAME = NAME;
        this.LVL = LVL;
        this.DATE_C = DATE_C;
        this.DATE_E = DATE_E;
        this.PARENT_DIVISION = PARENT_DIVISION;
        this.USER_NM = USER_NM;
        this.EMAIL = EMAIL;
        this.PHONE = PHONE;
        this.TELEPHONE = TELEPHONE;
        this.KEYWORD = KEYWORD;
        this.JOB_GRADE = JOB_GRADE;
        this.JOB_POSITION = JOB_POSITION;
        this.FILE_URL = FILE_URL;
        this.USER_ID = USER_ID;
        this.CATEGORY = CATEGORY;
        this.choice = choice;
    }

    public String getMEMBER_SEQ() {
        return MEMBER_SEQ;
    }

    public void setMEMBER_SEQ(String MEMBER_SEQ) {
        this.MEMBER_SEQ = MEMBER_SEQ;
    }

    public String getGROUP_DIVISION() {
        return GROUP_DIVISION;
    }

    public void setGROUP_DIVISION(String GROUP_DIVISION) {
        this.GROUP_DIVISION = GROUP_DIVISION;
    }

    public String getDIVISION() {
        return DIVISION;
    }

    public void setDIVISION(String DIVISION) {
        this.DIVISION = DIVISION;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getLVL() {
        return LVL;
    }

    public void setLVL(String LVL) {
        this.LVL = LVL;
    }

    public String getDATE_C() {
        return DATE_C;
    }

    public void setDATE_C(String DATE_C) {
        this.DATE_C = DATE_C;
    }

    public String getDATE_E() {
        return DATE_E;
    }

    public void setDATE_E(String DATE_E) {
        this.DATE_E = DATE_E;
    }

    public String getPARENT_DIVISION() {
        return PARENT_DIVISION;
    }

    public void setPARENT_DIVISION(String PARENT_DIVISION) {
        this.PARENT_DIVISION = PARENT_DIVISION;
    }

    public String getUSER_NM() {
        return USER_NM;
    }

    public void setUSER_NM(String USER_NM) {
        this.USER_NM = USER_NM;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getTELEPHONE() {
        return TELEPHONE;
    }

    public void setTELEPHONE(String TELEPHONE) {
        this.TELEPHONE = TELEPHONE;
    }

    public String getKEYWORD() {
        return KEYWORD;
    }

    public void setKEYWORD(String KEYWORD) {
        this.KEYWORD = KEYWORD;
    }

    public String getJOB_GRADE() {
        return JOB_GRADE;
    }

    public void setJOB_GRADE(String JOB_GRADE) {
        this.JOB_GRADE = JOB_GRADE;
    }

    public String getJOB_POSITION() {
        return JOB_POSITION;
    }

    public void setJOB_POSITION(String JOB_POSITION) {
        this.JOB_POSITION = JOB_POSITION;
    }

    public String getFILE_URL() {
        return FILE_URL;
    }

    public void setFILE_URL(String FILE_URL) {
        this.FILE_URL = FILE_URL;
    }

    public String getUSER_ID() {
        return USER_ID;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public String getCATEGORY() {
        return CATEGORY;
    }

    public void setCATEGORY(String CATEGORY) {
        this.CATEGORY = CATEGORY;
    }

    public boolean isChoice() {
        return choice;
    }

    /**
     * Setters change the instance in place, so every holder of the same reference, such as a list
     * adapter, sees the new value at once.
     */
    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    @Override
    public String toString() {
        // Prints every field, the contact fields included, in declaration order with String values
        // in single quotes and choice unquoted, e.g. a null EMAIL prints as EMAIL='null'.
        return "UserData{" +
                "MEMBER_SEQ='" + MEMBER_SEQ + '\'' +
                ", GROUP_DIVISION='" + GROUP_DIVISION + '\'' +
                ", DIVISION='" + DIVISION + '\'' +
                ", NAME='" + NAME + '\'' +
                ", LVL='" + LVL + '\'' +
                ", DATE_C='" + DATE_C + '\'' +
                ", DATE_E='" + DATE_E + '\'' +
                ", PARENT_DIVISION='" + PARENT_DIVISION + '\'' +
                ", USER_NM='" + USER_NM + '\'' +
                ", EMAIL='" + EMAIL + '\'' +
                ", PHONE='" + PHONE + '\'' +
                ", TELEPHONE='" + TELEPHONE + '\'' +
                ", KEYWORD='" + KEYWORD + '\'' +
                ", JOB_GRADE='" + JOB_GRADE + '\'' +
                ", JOB_POSITION='" + JOB_POSITION + '\'' +
                ", FILE_URL='" + FILE_URL + '\'' +
                ", USER_ID='" + USER_ID + '\'' +
                ", CATEGORY='" + CATEGORY + '\'' +
                ", choice=" + choice +
                '}';
    }
}
