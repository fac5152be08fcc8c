/*
 * Holds one organization's detail record: Gson fills the fields from the JSON keys named in the
 * SerializedName annotations, and Android passes the record between components as a Parcelable.
 * Getters return fields as stored, unboxed into primitives, or formatted: the EIN with a dash,
 * ratios to one decimal or "N/A", and the four classifications joined by commas. The
 * set...ToCheckBox methods turn an integer status code into a CheckBox's checked state and
 * background. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, storing null numbers as -1, and toCharity copies a summary subset into a new
 * Charity.
 */
package com.lanriria.charitynavigator.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.charitynavigator.mobile.R;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String or a boxed number, so a key absent from the JSON leaves that field null.
 * After a Parcel round trip, a null number comes back as -1 instead of null.
 */
public class Organization implements Parcelable {

    /**
     * String fields such as this one go through Parcel.writeString and readString, which carry
     * null through unchanged, so absent text stays null after unparceling.
     */
    @SerializedName("category")
    private String mCategory;

    @SerializedName("cause")
    private String mCause;

    @SerializedName("city")
    private String mCity;

    /**
     * Stored exactly as received; getEinFormatted adds the dash only when asked.
     */
    @SerializedName("ein")
    private String mEin;

    /**
     * Inserts a dash after the first two characters, so "123456789" becomes "12-3456789". Null, or
     * a value of three characters or fewer, is returned as it is.
     */
    public String getEinFormatted() {
        if (mEin != null && mEin.length() > 3) {
            return mEin.substring(0, 2) + "-" + mEin.substring(2);
        }

        return mEin;
    }

    @SerializedName("charity_name")
    private String mCharityName;

    @SerializedName("donoradvisorytext")
    private String mDonorAdvisoryText;

    @SerializedName("mission")
    private String mMission;

    @SerializedName("phone_number")
    private String mPhoneNumber;

    @SerializedName("street_address_1")
    private String mStreetAddressPart1;

    @SerializedName("street_address_2")
    private String mStreetAddressPart2;

    @SerializedName("state")
    private String mState;

    @SerializedName("tag_line")
    private String mTagLine;

    @SerializedName("zip")
    private String mZip;

    @SerializedName("current_ceo_name")
    private String mCeoName;

    @SerializedName("current_ceo_title")
    private String mCeoTitle;

    @SerializedName("general_email")
    private String mEmail;

    /**
     * The scores and the r_ revenue-share values are Float so an absent key can stay null; the
     * primitive getters below unbox them.
     */
    @SerializedName("accountability_score")
    private Float mAccountabilityScore;

    @SerializedName("financial_score")
    private Float mFinancialScore;

    @SerializedName("overall_score")
    private Float mOverallScore;

    @SerializedName("r_fed_campaigns")
    private Float mFederatedCampaigns;

    @SerializedName("r_fund_events")
    private Float mFundraisingEvents;

    @SerializedName("r_govt_grants")
    private Float mGovernmentGrants;

    @SerializedName("r_other_contributions")
    private Float mOtherContributions;

    @SerializedName("r_membership_dues")
    private Float mMembershipDues;

    @SerializedName("r_related_orgs")
    private Float mRelatedOrganizations;

    /**
     * Expense and contribution amounts are whole numbers held as Long; null is parcelled as -1L.
     */
    @SerializedName("program_expenses")
    private Long mProgramExpenses;

    @SerializedName("administration_expenses")
    private Long mAdministrationExpenses;

    @SerializedName("fundraising_expenses")
    private Long mFundraisingExpenses;

    @SerializedName("r_total_contributions")
    private Long mTotalContributions;

    @SerializedName("total_expenses")
    private Long mTotalExpenses;

    /**
     * Unboxed by getOverallRating and passed to Charity by toCharity.
     */
    @SerializedName("overall_rating")
    private Integer mOverallRating;

    @SerializedName("cob_title")
    private String mCobTitle;

    @SerializedName("cob_name")
    private String mCobName;

    @SerializedName("fundraising_efficiency")
    private Float mFundraisingEfficiency;

    @SerializedName("primary_revenue_growth")
    private Float mPrimaryRevenueGrowth;

    @SerializedName("program_expenses_growth")
    private Float mProgramExpensesGrowth;

    @SerializedName("working_capital_ratio")
    private Float mWorkingCapitalRatio;

    /**
     * Status codes for setCheckBoxValue: 0, 1 and 2 each select a look, and a value restored from
     * a parcel as -1 matches no case.
     */
    @SerializedName("boardcomposition")
    private Integer mBoardComposition;

    @SerializedName("materialdiversionofassets")
    private Integer mMaterialDiversionAssets;

    @SerializedName("independentaudit")
    private Integer mIndependentAudit;

    @SerializedName("loanstoorfromofficers")
    private Integer mLoanFromOfficers;

    @SerializedName("boardmeetingminutes")
    private Integer mBoardMeetingMinutes;

    @SerializedName("distributes990toboard")
    private Integer mDistributesForm990;

    @SerializedName("conflictofinterestpolicy")
    private Integer mConflictOfInterestPolicy;

    @SerializedName("whistleblowerpolicy")
    private Integer mWhistleblowerPolicy;

    @SerializedName("recordsretentionpolicy")
    private Integer mRecordRetentionPolicy;

    @SerializedName("reportsceoandsalary")
    private Integer mReportCeoSalary;

    @SerializedName("ceocompensationprocedure")
    private Integer mCeoCompensationProcedure;

    @SerializedName("compensatesboard")
    private Integer mCompensateBoard;

    @SerializedName("privacy_status")
    private Integer mPrivacyStatus;

    @SerializedName("boardlist_status")
    private Integer mBoardMemberListed;

    @SerializedName("auditedfinancial_status")
    private Integer mAuditedFinancial;

    @SerializedName("form990_status")
    private Integer mForm990;

    @SerializedName("stafflist_status")
    private Integer mStaffList;

    /**
     * Revenue and asset totals, held as Long like the expense amounts above.
     */
    @SerializedName("primaryrev")
    private Long mTotalPrimaryRevenue;

    @SerializedName("other_revenue")
    private Long mOtherRevenue;

    @SerializedName("total_revenue")
    private Long mTotalRevenue;

    @SerializedName("total_net_assets")
    private Long mTotalNetAssets;

    @SerializedName("ceo_salary")
    private Float mCeoSalary;

    /**
     * Kept as the raw JSON string; no date parsing happens in this class.
     */
    @SerializedName("latest990")
    private String mDateForLatestPublishedForm990;

    @SerializedName("nteecode")
    private String mNteeCode;

    @SerializedName("nteetype")
    private String mNteeType;

    @SerializedName("nteeclassification")
    private String mNteeClassification;

    /**
     * The four classification parts are only read together, through getClassification.
     */
    @SerializedName("classification1")
    private String mClassification1;

    @SerializedName("classification2")
    private String mClassification2;

    @SerializedName("classification3")
    private String mClassification3;

    @SerializedName("classification4")
    private String mClassification4;

    @SerializedName("subsection")
    private String mSubsection;

    @SerializedName("foundationstatus")
    private String mFoundationStatus;

    @SerializedName("deductibility")
    private String mDeductibility;

    @SerializedName("affiliation")
    private String mAffiliation;

    @SerializedName("group_name")
    private String mGroupName;

    @SerializedName("exemptorgstatus")
    private String mExemptOrganizationStatus;

    @SerializedName("rulingdate")
    private String mRulingDate;

    @SerializedName("income_amount")
    private Float mIncomeAmount;

    @SerializedName("filing_requirement")
    private String mFilingRequirement;

    @SerializedName("accounting_period")
    private String mAccountingPeriod;

    /**
     * Unboxed by getId, so it must be set before that call.
     */
    @SerializedName("orgid")
    private Integer mId;

    /**
     * toCharity checks only whether this text is empty, not what it says.
     */
    @SerializedName("donor_advisory")
    private String mDonorAdvisory;

    @SerializedName("administration_expenses_ratio")
    private Float mAdministrationExpensesRatio;

    @SerializedName("fundraising_expenses_ratio")
    private Float mFundraisingExpensesRatio;

    @SerializedName("program_expenses_ratio")
    private Float mProgramExpensesRatio;

    /**
     * Read only through getLiabilitiesToAssetsRatio, which formats it or returns "N/A".
     */
    @SerializedName("liabilities_to_assets_ratio")
    private Float mLiabilitiesToAssetsRatio;

    /**
     * Gson and other callers can use this no-argument constructor; every field starts null until
     * deserialization or a setter fills it.
     */
    public Organization() {}

    public String getCategory() {
        return mCategory;
    }

    public String getCause() {
        return mCause;
    }

    public String getCharityName() {
        return mCharityName;
    }

    public String getCity() {
        return mCity;
    }

    public String getDonorAdvisoryText() {
        return mDonorAdvisoryText;
    }

    public String getEin() {
        return mEin;
    }

    public String getMission() {
        return mMission;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getState() {
        return mState;
    }

    public String getStreetAddressPart1() {
        return mStreetAddressPart1;
    }

    public String getStreetAddressPart2() {
        return mStreetAddressPart2;
    }

    public String getTagLine() {
        return mTagLine;
    }

    public String getZip() {
        return mZip;
    }

    /**
     * Unboxes the Float, so the field must be set: a null score, as left by an absent JSON key,
     * throws NullPointerException. After unparceling, an absent score reads as -1.
     */
    public float getAccountabilityScore() { return mAccountabilityScore;}

    public String getCeoName() {
        return mCeoName;
    }

    public String getCeoTitle() {
        return mCeoTitle;
    }

    public String getCobName() {
        return mCobName;
    }

    public String getCobTitle() {
        return mCobTitle;
    }

    public float getFinancialScore() { return mFinancialScore;}

    public String getEmail() {
        return mEmail;
    }

    public float getOverallScore() { return mOverallScore;}

    /**
     * Same unboxing precondition as the score getters; a rating restored from a parcel is -1 when
     * it was absent.
     */
    public int getOverallRating() { return mOverallRating;}

    public float getFederatedCampaigns() { return mFederatedCampaigns;}

    public float getFundraisingEvents() {
        return mFundraisingEvents;
    }

    public float getGovernmentGrants() {
        return mGovernmentGrants;
    }

    public float getMembershipDues() {
        return mMembershipDues;
    }

    public float getOtherContributions() {
        return mOtherContributions;
    }

    public float getRelatedOrganizations() {
        return mRelatedOrganizations;
    }

    /**
     * The long getters here unbox their Long fields, so each needs a value. A parcel-restored
     * absent amount returns -1.
     */
    public long getProgramExpenses() {
        return mProgramExpenses;
    }

    public long getAdministrationExpenses() {
        return mAdministrationExpenses;
    }

    public long getFundraisingExpenses() {
        return mFundraisingExpenses;
    }

    public long getTotalContributions() {
        return mTotalContributions;
    }

    public long getTotalExpenses() {
        return mTotalExpenses;
    }

    public float getProgramExpensesRatio() {
        return mProgramExpensesRatio;
    }

    public float getAdministrationExpensesRatio() {
        return mAdministrationExpensesRatio;
    }

    public float getFundraisingExpensesRatio() {
        return mFundraisingExpensesRatio;
    }

    /**
     * Returned boxed, so callers see null for an absent value before parceling and -1.0 after.
     */
    public Float getFundraisingEfficiency() {
        return mFundraisingEfficiency;
    }

    public Float getPrimaryRevenueGrowth() {
        return mPrimaryRevenueGrowth;
    }

    public Float getProgramExpensesGrowth() {
        return mProgramExpensesGrowth;
    }


    /**
     * Treats both null and the -1 parcel marker as "N/A". Any other value is formatted to one
     * decimal in the default locale, so 2.46 gives "2.5", or "2,5" where a comma is the decimal
     * mark.
     */
    public String getWorkingCapitalRatio() {
       return (mWorkingCapitalRatio != null &&  !mWorkingCapitalRatio.equals(-1f)) ? String.format("%.1f", mWorkingCapitalRatio) : "N/A";
    }

    /**
     * Each set...ToCheckBox method passes one status field to setCheckBoxValue. The Integer is
     * unboxed to int at the call, so the field must not be null. A -1 restored from a parcel
     * reaches the switch but changes nothing.
     */
    public void setBoardCompositionToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mBoardComposition);
    }

    public void setMaterialDiversionAssetsToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mMaterialDiversionAssets);
    }

    public void setIndependentAuditToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mIndependentAudit);
    }

    public void setLoanFromOfficersToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mLoanFromOfficers);
    }

    public void setBoardMeetingMinutesToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mBoardMeetingMinutes);
    }

    public void setDistributesForm990ToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mDistributesForm990);
    }

    public void setConflictOfInterestPolicyToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mConflictOfInterestPolicy);
    }

    public void setWhistleblowerPolicyToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mWhistleblowerPolicy);
    }

    public void setRecordRetentionPolicyToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mRecordRetentionPolicy);
    }

    public void setReportCeoSalaryToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mReportCeoSalary);
    }

    public void setCeoCompensationProcedureToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mCeoCompensationProcedure);
    }

    public void setCompensateBoardToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mCompensateBoard);
    }

    public void setPrivacyStatusToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mPrivacyStatus);
    }

    public void setBoardMemberListedToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mBoardMemberListed);
    }

    public void setAuditedFinancialToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mAuditedFinancial);
    }

    public void setForm990ToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mForm990);
    }

    public void setStaffListToCheckBox(CheckBox checkBox) {
        setCheckBoxValue(checkBox, mStaffList);
    }

    /**
     * Revenue and net-asset getters share the unboxing rule of the expense getters.
     */
    public long getTotalPrimaryRevenue() {
        return mTotalPrimaryRevenue;
    }

    public long getOtherRevenue() {
        return mOtherRevenue;
    }

    public long getTotalRevenue() {
        return mTotalRevenue;
    }

    public long getTotalNetAssets() {
        return mTotalNetAssets;
    }

    /**
     * Boxed like the growth and efficiency getters, so null or -1 reaches the caller unchanged.
     */
    public Float getCeoSalary() {
        return mCeoSalary;
    }

    public String getDateForLatestPublishedForm990() {
        return mDateForLatestPublishedForm990;
    }

    public String getNteeCode() {
        return mNteeCode;
    }

    public String getNteeType() {
        return mNteeType;
    }

    public String getNteeClassification() {
        return mNteeClassification;
    }

    /**
     * Joins the non-empty classification parts in order 1 to 4, separated by ", ".
     * TextUtils.isEmpty treats null and "" alike.
     */
    public String getClassification() {
        final StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(mClassification1)) {
            sb.append(mClassification1);
        }

        if (!TextUtils.isEmpty(mClassification2)) {
            // A separator is added only when some earlier part was written, so "A", "", "C", null
            // gives "A, C" with no leading or doubled comma.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(mClassification2);
        }

        if (!TextUtils.isEmpty(mClassification3)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(mClassification3);
        }

        if (!TextUtils.isEmpty(mClassification4)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(mClassification4);
        }

        // Returns "" when all four parts are null or empty.
        return sb.toString();
    }

    public String getSubsection() {
        return mSubsection;
    }

    public String getFoundationStatus() {
        return mFoundationStatus;
    }

    public String getDeductibility() {
        return mDeductibility;
    }

    public String getAffiliation() {
        return mAffiliation;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getExemptOrganizationStatus() {
        return mExemptOrganizationStatus;
    }

    public String getRulingDate() {
        return mRulingDate;
    }

    public String getFilingRequirement() {
        return mFilingRequirement;
    }

    public String getAccountingPeriod() {
        return mAccountingPeriod;
    }

    public Float getIncomeAmount() {
        return mIncomeAmount;
    }

    /**
     * Unboxes mId; after unparceling, an id that was absent reads -1.
     */
    public int getId() {
        return mId;
    }

    public String getDonorAdvisory() {
        return mDonorAdvisory;
    }

    // 0 = failed, 1 = passed, 2 = not applicable; other values leave the box untouched
    private void setCheckBoxValue(CheckBox checkBox, int value) {
        // Each case sets both the checked state and the background, so moving from one code to
        // another replaces the whole previous look. Codes 0 and 2 both leave the box unchecked and
        // differ only in their drawable; code 1 checks it and clears the background to
        // transparent.
        switch (value) {
            case 0:
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(R.drawable.check_box_failed);
                break;
            case 1:
                checkBox.setChecked(true);
                checkBox.setBackgroundResource(android.R.color.transparent);
                break;
            case 2:
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(R.drawable.check_box_ring);
                break;
        }
    }

    /**
     * Uses the same null-or-minus-one rule and one-decimal formatting as getWorkingCapitalRatio.
     */
    public String getLiabilitiesToAssetsRatio() {
        return (mLiabilitiesToAssetsRatio != null &&  !mLiabilitiesToAssetsRatio.equals(-1f)) ? String.format("%.1f", mLiabilitiesToAssetsRatio) : "N/A";
    }

    /**
     * Copies only the listing fields into a new Charity; mission, address lines, finances and
     * status codes are left out.
     */
    public Charity toCharity() {
        final Charity charity = new Charity();
        charity.setCategory(mCategory);
        charity.setCause(mCause);
        charity.setCity(mCity);
        charity.setEin(mEin);
        charity.setName(mCharityName);
        charity.setOrganizationId(mId);
        charity.setOverallRtg(mOverallRating);
        charity.setOverallScore(mOverallScore);
        charity.setState(mState);
        charity.setTagLine(mTagLine);
        charity.setZip(mZip);
        // Any non-empty advisory string becomes true, whatever it says. Null or "" becomes false.
        charity.setDonorAdvisory(!TextUtils.isEmpty(mDonorAdvisory));

        return charity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is a contract with the private Parcel constructor, which reads the
        // values back positionally. Moving, adding or removing one write without the matching read
        // shifts every later field and corrupts the restored object.
        parcel.writeString(mCategory);
        parcel.writeString(mCause);
        parcel.writeString(mCity);
        parcel.writeString(mEin);
        parcel.writeString(mCharityName);
        parcel.writeString(mDonorAdvisoryText);
        parcel.writeString(mMission);
        parcel.writeString(mPhoneNumber);
        parcel.writeString(mStreetAddressPart1);
        parcel.writeString(mStreetAddressPart2);
        parcel.writeString(mState);
        parcel.writeString(mTagLine);
        parcel.writeString(mZip);
        parcel.writeString(mCeoName);
        parcel.writeString(mCeoTitle);
        parcel.writeString(mEmail);
        // Numbers go through the helpers below, so null becomes -1 on the wire. A reader cannot
        // then tell a real -1 from an absent value.
        writeFloat(parcel, mAccountabilityScore);
        writeFloat(parcel, mFinancialScore);
        writeFloat(parcel, mOverallScore);
        writeFloat(parcel, mFederatedCampaigns);
        writeFloat(parcel, mFundraisingEvents);
        writeFloat(parcel, mGovernmentGrants);
        writeFloat(parcel, mOtherContributions);
        writeFloat(parcel, mMembershipDues);
        writeFloat(parcel, mRelatedOrganizations);
        writeLong(parcel, mProgramExpenses);
        writeLong(parcel, mAdministrationExpenses);
        writeLong(parcel, mFundraisingExpenses);
        writeLong(parcel, mTotalContributions);
        writeLong(parcel, mTotalExpenses);
        // A missing rating is written as -1, like the other numbers.
        writeInteger(parcel, mOverallRating);
        // Strings and numbers alternate from here on, so the matching reads in the constructor
        // must alternate in the same places.
        parcel.writeString(mCobTitle);
        parcel.writeString(mCobName);
        writeFloat(parcel, mFundraisingEfficiency);
        writeFloat(parcel, mPrimaryRevenueGrowth);
        writeFloat(parcel, mProgramExpensesGrowth);
        writeFloat(parcel, mWorkingCapitalRatio);
        // All seventeen status codes are written as ints, with -1 for null, in the same order the
        // constructor reads them.
        writeInteger(parcel, mBoardComposition);
        writeInteger(parcel, mMaterialDiversionAssets);
        writeInteger(parcel, mIndependentAudit);
        writeInteger(parcel, mLoanFromOfficers);
        writeInteger(parcel, mBoardMeetingMinutes);
        writeInteger(parcel, mDistributesForm990);
        writeInteger(parcel, mConflictOfInterestPolicy);
        writeInteger(parcel, mWhistleblowerPolicy);
        writeInteger(parcel, mRecordRetentionPolicy);
        writeInteger(parcel, mReportCeoSalary);
        writeInteger(parcel, mCeoCompensationProcedure);
        writeInteger(parcel, mCompensateBoard);
        writeInteger(parcel, mPrivacyStatus);
        writeInteger(parcel, mBoardMemberListed);
        writeInteger(parcel, mAuditedFinancial);
        writeInteger(parcel, mForm990);
        writeInteger(parcel, mStaffList);
        writeLong(parcel, mTotalPrimaryRevenue);
        writeLong(parcel, mOtherRevenue);
        writeLong(parcel, mTotalRevenue);
        writeLong(parcel, mTotalNetAssets);
        writeFloat(parcel, mCeoSalary);
        parcel.writeString(mDateForLatestPublishedForm990);
        parcel.writeString(mNteeCode);
        parcel.writeString(mNteeType);
        parcel.writeString(mNteeClassification);
        parcel.writeString(mClassification1);
        parcel.writeString(mClassification2);
        parcel.writeString(mClassification3);
        parcel.writeString(mClassification4);
        parcel.writeString(mSubsection);
        parcel.writeString(mFoundationStatus);
        parcel.writeString(mDeductibility);
        parcel.writeString(mAffiliation);
        parcel.writeString(mGroupName);
        parcel.writeString(mExemptOrganizationStatus);
        parcel.writeString(mRulingDate);
        // The income amount sits between two strings; the constructor reads it at the same
        // position.
        writeFloat(parcel, mIncomeAmount);
        parcel.writeString(mFilingRequirement);
        parcel.writeString(mAccountingPeriod);
        // The id is written near the end, not first; the reader follows this order.
        writeInteger(parcel, mId);
        parcel.writeString(mDonorAdvisory);
        writeFloat(parcel, mAdministrationExpensesRatio);
        writeFloat(parcel, mFundraisingExpensesRatio);
        writeFloat(parcel, mProgramExpensesRatio);
        // Last value written; a new field needs a write here and a read at the matching position
        // in the constructor.
        writeFloat(parcel, mLiabilitiesToAssetsRatio);
    }

    // Null values are written as -1
    private void writeFloat(final Parcel parcel, final Float val) {
        // Substitutes the primitive -1f for null because Parcel.writeFloat takes a primitive and
        // would unbox otherwise.
        parcel.writeFloat(val != null ? val : -1f);
    }

    private void writeLong(final Parcel parcel, final Long val) {
        // Same substitution for Long: null is written as -1L.
        parcel.writeLong(val != null ? val : -1L);
    }

    private void writeInteger(final Parcel parcel, final Integer val) {
        // Same substitution for Integer: null is written as -1.
        parcel.writeInt(val != null ? val : -1);
    }

    private void writeBoolean(final Parcel parcel, final Boolean val) {
        // Writes one byte, 1 for true and 0 for false or null, so null and false cannot be told
        // apart once written.
        parcel.writeByte((byte) ((val != null ? val : false) ? 1 : 0));
    }

    /**
     * Rebuilds the object by reading values in exactly the order writeToParcel wrote them. Numbers
     * are autoboxed into the fields, so after this constructor no numeric field is null; absent
     * ones hold -1.
     */
    private Organization(final Parcel parcel) {
        mCategory = parcel.readString();
        mCause = parcel.readString();
        mCity = parcel.readString();
        mEin = parcel.readString();
        mCharityName = parcel.readString();
        mDonorAdvisoryText = parcel.readString();
        mMission = parcel.readString();
        mPhoneNumber = parcel.readString();
        mStreetAddressPart1 = parcel.readString();
        mStreetAddressPart2 = parcel.readString();
        mState = parcel.readString();
        mTagLine = parcel.readString();
        mZip = parcel.readString();
        mCeoName = parcel.readString();
        mCeoTitle = parcel.readString();
        mEmail = parcel.readString();
        // readFloat yields -1.0 for a score that was null when written, and the unboxing getters
        // then return -1.
        mAccountabilityScore = parcel.readFloat();
        mFinancialScore = parcel.readFloat();
        mOverallScore = parcel.readFloat();
        mFederatedCampaigns = parcel.readFloat();
        mFundraisingEvents = parcel.readFloat();
        mGovernmentGrants = parcel.readFloat();
        mOtherContributions = parcel.readFloat();
        mMembershipDues = parcel.readFloat();
        mRelatedOrganizations = parcel.readFloat();
        mProgramExpenses = parcel.readLong();
        mAdministrationExpenses = parcel.readLong();
        mFundraisingExpenses = parcel.readLong();
        mTotalContributions = parcel.readLong();
        mTotalExpenses = parcel.readLong();
        // -1 when the rating was missing.
        mOverallRating = parcel.readInt();
        mCobTitle = parcel.readString();
        mCobName = parcel.readString();
        mFundraisingEfficiency = parcel.readFloat();
        mPrimaryRevenueGrowth = parcel.readFloat();
        mProgramExpensesGrowth = parcel.readFloat();
        mWorkingCapitalRatio = parcel.readFloat();
        // A status code that was null comes back as -1, which setCheckBoxValue leaves without
        // effect.
        mBoardComposition = parcel.readInt();
        mMaterialDiversionAssets = parcel.readInt();
        mIndependentAudit = parcel.readInt();
        mLoanFromOfficers = parcel.readInt();
        mBoardMeetingMinutes = parcel.readInt();
        mDistributesForm990 = parcel.readInt();
        mConflictOfInterestPolicy = parcel.readInt();
        mWhistleblowerPolicy = parcel.readInt();
        mRecordRetentionPolicy = parcel.readInt();
        mReportCeoSalary = parcel.readInt();
        mCeoCompensationProcedure = parcel.readInt();
        mCompensateBoard = parcel.readInt();
        mPrivacyStatus = parcel.readInt();
        mBoardMemberListed = parcel.readInt();
        mAuditedFinancial = parcel.readInt();
        mForm990 = parcel.readInt();
        mStaffList = parcel.readInt();
        mTotalPrimaryRevenue = parcel.readLong();
        mOtherRevenue = parcel.readLong();
        mTotalRevenue = parcel.readLong();
        mTotalNetAssets = parcel.readLong();
        mCeoSalary = parcel.readFloat();
        mDateForLatestPublishedForm990 = parcel.readString();
        mNteeCode = parcel.readString();
        mNteeType = parcel.readString();
        mNteeClassification = parcel.readString();
        mClassification1 = parcel.readString();
        mClassification2 = parcel.readString();
        mClassification3 = parcel.readString();
        mClassification4 = parcel.readString();
        mSubsection = parcel.readString();
        mFoundationStatus = parcel.readString();
        mDeductibility = parcel.readString();
        mAffiliation = parcel.readString();
        mGroupName = parcel.readString();
        mExemptOrganizationStatus = parcel.readString();
        mRulingDate = parcel.readString();
        // Read between the ruling date and the filing requirement, matching the write order.
        mIncomeAmount = parcel.readFloat();
        mFilingRequirement = parcel.readString();
        mAccountingPeriod = parcel.readString();
        // The id comes back as -1 if it was null when written.
        mId = parcel.readInt();
        mDonorAdvisory = parcel.readString();
        mAdministrationExpensesRatio = parcel.readFloat();
        mFundraisingExpensesRatio = parcel.readFloat();
        mProgramExpensesRatio = parcel.readFloat();
        // Final read; it must stay paired with the final write in writeToParcel.
        mLiabilitiesToAssetsRatio = parcel.readFloat();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Organization objects from
     * a Parcel.
     */
    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        @Override
        public Organization createFromParcel(final Parcel parcel) {
            // Delegates to the private constructor, which does all the positional reading.
            return new Organization(parcel);
        }

        @Override
        public Organization[] newArray(final int size) {
            // The array holds only nulls; the Parcel machinery fills its slots.
            return new Organization[size];
        }
    };

}
