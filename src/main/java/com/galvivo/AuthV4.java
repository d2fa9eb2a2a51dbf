package com.galvivo;

/**
 * Public types of the sign-in API (only the members the files in the build use).
 */
public class AuthV4 {

    /** Age range the store's age-signal service reports for the user (compliance.AgeRange). */
    public static class AgeRange {
        public int userStatus;
        public int ageLower;
        public int ageUpper;
        public String mostRecentApprovalDate;
        public String ageRangeId;

        @Override
        public String toString() {
            return "AgeRange{userStatus=" + userStatus + ", ageLower=" + ageLower + ", ageUpper=" + ageUpper
                    + ", mostRecentApprovalDate=" + mostRecentApprovalDate + ", ageRangeId=" + ageRangeId + "}";
        }
    }

    /** Answer of the age gate: the result and the date of birth picked (yyyy-MM-dd), null when canceled. */
    public interface AuthV4AgeGateListener {
        void onAuthV4AgeGate(ResultAPI result, String dateOfBirth);
    }
}
