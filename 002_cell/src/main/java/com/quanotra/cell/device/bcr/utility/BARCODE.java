/*
 * Holds the barcode vocabulary shared by the scanner code: TYPE lists symbologies, each tied to a
 * display string resource, and the smaller enums name per-symbology modes and the COMMAND values
 * that act on barcode types. Only three enums turn text into constants: TYPE.get and
 * QUIET_ZONE.get trim and upper-case their input, and MSI_PLESSEY_CHECK_MODE.get matches it as
 * given. All three fall back to a default (UNKNOWN, NORMAL or MOD_10) instead of throwing on
 * unknown text.
 */
package com.quanotra.cell.device.bcr.utility;

import android.content.Context;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.base.Enums;
import com.quanotra.cell.bcr.R;

/**
 * Serves only as a namespace: it has no fields or methods of its own, and each member is a nested
 * enum, implicitly static, reached as BARCODE.TYPE, BARCODE.COMMAND and so on.
 */
public class BARCODE
{
    /**
     * Each constant carries an Android string resource id for its display name; UNKNOWN alone uses
     * -1 to mean that there is no resource.
     */
    public enum TYPE
    {
        /**
         * Constants are grouped by symbology family, and their order fixes ordinal() and values(),
         * so inserting a constant shifts the ordinal of every constant after it.
         */
        UPC_EAN(R.string.upc_ean),
        UPC_EAN13_E0(R.string.upc_ean13_e0),
        UPC_EAN13_E0_ADDON(R.string.upc_ean13_e0_addon),
        UPC_A(R.string.upc_a),
        UPC_A_ADDON(R.string.upc_a_addon),
        UPC_A_ADDON_2(R.string.upc_a_addon_2),
        UPC_A_ADDON_5(R.string.upc_a_addon_5),
        UPC_D(R.string.upc_d),
        UPC_E(R.string.upc_e),
        UPC_E_ADDON(R.string.upc_e_addon),
        UPC_E_ADDON_2(R.string.upc_e_addon_2),
        UPC_E_ADDON_5(R.string.upc_e_addon_5),
        UPC(R.string.upc),
        UPC_ADDON_2(R.string.upc_addon_2),
        UPC_ADDON_5(R.string.upc_addon_5),
        UPC_E0(R.string.upc_e0),
        UPC_E0_ADDON_2(R.string.upc_e0_addon_2),
        UPC_E0_ADDON_5(R.string.upc_e0_addon_5),
        UPC_E1(R.string.upc_e1),
        UPC_E1_ADDON_5(R.string.upc_e1_addon_5),

        EAN(R.string.ean),
        EAN_13(R.string.ean_13),
        EAN_13_ADDON(R.string.ean_13_addon),
        EAN_13_ADDON_2(R.string.ean_13_addon_2),
        EAN_13_ADDON_5(R.string.ean_13_addon_5),
        EAN_8(R.string.ean_8),
        EAN_8_ADDON(R.string.ean_8_addon),
        EAN_8_ADDON_2(R.string.ean_8_addon_2),
        EAN_8_ADDON_5(R.string.ean_8_addon_5),
        EAN_ADDON_2(R.string.ean_addon_2),
        EAN_ADDON_5(R.string.ean_addon_5),
        EAN_PREFIX_378(R.string.ean_prefix_378),
        EAN_PREFIX_434(R.string.ean_prefix_434),

        BOOKLAND(R.string.bookland),
        ISSN(R.string.issn),
        ISBN(R.string.isbn),
        ISMN(R.string.ismn),
        SCANLET(R.string.scanlet),
        CUECODE(R.string.cuecode),
        COUPON_CODE(R.string.coupon_code),
        CODE_39(R.string.code_39),
        CODE_39_FULL_ASCII(R.string.code_39_full_ascii),
        CODE_32(R.string.code_32),
        IT_PHARM(R.string.it_pharm),
        PHARMACODE(R.string.pharmacode),
        TRIOPTIC(R.string.trioptic),
        CODABAR(R.string.codabar),
        CODABAR_ABC(R.string.codabar_abc),
        CODABAR_CX(R.string.codabar_cx),
        /**
         * Reuses the CODABAR resource, so name(Context) gives NW_7 the same display text as
         * CODABAR, though the two stay distinct constants.
         */
        NW_7(R.string.codabar),

        CODE_2OF5(R.string.code_2of5),
        INDUSTRIAL_2OF5(R.string.industrial_2of5),
        DISCRETE_2OF5(R.string.discrete_2of5),
        S_CODE(R.string.s_code),
        MATRIX_2OF5(R.string.matrix_2of5),
        MATRIX_POST(R.string.matrix_post),
        MATRIX_3OF5(R.string.matrix_3of5),
        NEC_2OF5(R.string.nec_2of5),

        CHINESE_POST(R.string.chinese_post),
        KOREAN_POST(R.string.korean_post),
        US_POSTNET(R.string.us_postnet),
        US_PLANET(R.string.us_planet),
        UK_POSTAL(R.string.uk_postal),
        POSTAL_4I(R.string.postal_4i),
        CANADIAN_POSTAL(R.string.canadian_postal),
        JAPANESE_POSTAL(R.string.japanese_postal),
        AUSTRALIAN_POSTAL(R.string.australian_postal),
        BRITISH_POSTAL(R.string.british_postal),
        ROYAL_MAIL(R.string.royal_mail),
        KIX_CODE(R.string.kix_code),
        INTELLIGENT_MAIL(R.string.intelligent_mail),
        INFO_MAIL(R.string.info_mail),
        ONE_CODE(R.string.one_code),
        USPS_4CB(R.string.usps_4cb),
        UPU_4STATE(R.string.upu_4state),
        UPU_FICS_POSTAL(R.string.upu_fics_postal),
        UPU_ID_TAG_POSTAL(R.string.upu_id_tag_postal),

        INTERLEAVED_2OF5(R.string.interleaved_2of5),
        IATA(R.string.iata),

        MSI_PLESSEY(R.string.msi_plessey),
        TELEPEN(R.string.telepen),
        UK_PLESSEY(R.string.uk_plessey),
        POSI_CODE(R.string.posi_code),

        CODE_128(R.string.code_128),
        GS1_128(R.string.gs1_128),
        EAN_128(R.string.ean_128),
        ISBT_128(R.string.isbt_128),
        ISBT_128_CON(R.string.isbt_128_con),

        CODE_93(R.string.code_93),
        CODE_93I(R.string.code_93i),

        CODE_11(R.string.code_11),
        CODE_11_ONE_CHECKDIGIT(R.string.code_11_one_checkdigit),
        CODE_11_TWO_CHECKDIGITS(R.string.code_11_two_checkdigits),

        CODE_16K(R.string.code_16k),
        CODE_49(R.string.code_49),

        GS1_DATABAR(R.string.gs1_databar),
        GS1_DATABAR_LIMITED(R.string.gs1_databar_limited),
        GS1_DATABAR_EXPANDED(R.string.gs1_databar_expanded),
        GS1_DATABAR_14(R.string.gs1_databar_14),
        GS1_DATABAR_COUPON(R.string.gs1_databar_coupon),

        CODABLOCK_A(R.string.codablock_a),
        CODABLOCK_F(R.string.codablock_f),

        DATA_MATRIX(R.string.data_matrix),
        DATA_MATRIX_ECC140(R.string.data_matrix_ecc140),
        DATA_MATRIX_ECC200(R.string.data_matrix_ecc200),
        AZTEC(R.string.aztec),
        AZTEC_RUNES(R.string.aztec_runes),
        CHINESE_SENSIBLE(R.string.chinese_sensible),
        COMPOSITE(R.string.composite),
        COMPOSITE_CC_A(R.string.composite_cc_a),
        COMPOSITE_CC_B(R.string.composite_cc_b),
        COMPOSITE_CC_C(R.string.composite_cc_c),
        COMPOSITE_CC_AB(R.string.composite_cc_ab),
        TLC_39(R.string.tlc_39),
        COMPOSITE_TLC_39(R.string.composite_tlc_39),
        COMPOSITE_CODE_A(R.string.composite_code_a),
        COMPOSITE_CODE_B(R.string.composite_code_b),
        COMPOSITE_CODE_C(R.string.composite_code_c),
        CCA_EAN128(R.string.cca_ean128),
        CCA_EAN13(R.string.cca_ean13),
        CCA_EAN8(R.string.cca_ean8),
        CCA_GS1_DATABAR_EXPANDED(R.string.cca_gs1_databar_expanded),
        CCA_GS1_DATABAR_LIMITED(R.string.cca_gs1_databar_limited),
        CCA_GS1_DATABAR_14(R.string.cca_gs1_databar_14),
        CCA_RSS_EXP(R.string.cca_rss_exp),
        CCA_RSS_LTD(R.string.cca_rss_ltd),
        CCA_RSS14(R.string.cca_rss14),
        CCA_UPC_A(R.string.cca_upca),
        CCA_UPC_E(R.string.cca_upce),
        CCB_EAN128(R.string.ccb_ean128),
        CCB_EAN13(R.string.ccb_ean13),
        CCB_EAN8(R.string.ccb_ean8),
        CCB_RSS_EXP(R.string.ccb_rss_exp),
        CCB_RSS_LTD(R.string.ccb_rss_ltd),
        CCB_RSS14(R.string.ccb_rss14),
        CCB_UPCA(R.string.ccb_upca),
        CCB_UPCE(R.string.ccb_upce),
        CCB_GS1_DATABAR_EXPANDED(R.string.ccb_gs1_databar_expanded),
        CCB_GS1_DATABAR_LIMITED(R.string.ccb_gs1_databar_limited),
        CCB_GS1_DATABAR_14(R.string.ccb_gs1_databar_14),
        CCC_EAN128(R.string.ccc_ean128),
        QR_CODE(R.string.qr_code),
        MICRO_QR(R.string.micro_qr),
        MACRO_QR(R.string.macro_qr),
        MAXICODE(R.string.maxicode),
        PDF417(R.string.pdf417),
        MICRO_PDF(R.string.micro_pdf),
        MICRO_PDF_CCA(R.string.micro_pdf_cca),
        MACRO_PDF(R.string.macro_pdf),
        MACRO_MICRO_PDF(R.string.macro_micro_pdf),
        GO_CODE(R.string.go_code),
        OCR(R.string.ocr),
        SIGNATURE_CAPTURE(R.string.signaure_capture),
        /**
         * ALL_EXCLUDE_ADDON, ALL_1D, ALL_2D and ALL are ordinary constants with their own
         * resources; nothing in this enum links them to the symbologies they cover.
         */
        ALL_EXCLUDE_ADDON(R.string.all_exclude_addon),
        ALL_1D(R.string.all_1d),
        ALL_2D(R.string.all_2d),
        ALL(R.string.all),
        /**
         * Fallback returned by get; its negative resId makes name(Context) return null.
         */
        UNKNOWN(-1),

        ;

        /**
         * A value below zero marks that there is no string resource, which name(Context) checks
         * before any lookup.
         */
        public int resId;

        TYPE(int resId)
        {
            this.resId = resId;
        }

        /**
         * Resolves resId through the given Context, so the text follows that context's resources
         * and locale; the resId check keeps getString from being called with -1, which would throw
         * Resources.NotFoundException.
         */
        public String name(Context context)
        {
            if (resId < 0)
                return null;
            else
                return context.getString(resId);
        }

        /**
         * Matches constant names, not display strings: " code_128 " is trimmed and upper-cased to
         * CODE_128, while "Code 128" becomes "CODE 128", which names no constant, so the result is
         * UNKNOWN; null or empty text also gives UNKNOWN.
         */
        public static TYPE get(String type)
        {
            if (Strings.isNullOrEmpty(type))
                return UNKNOWN;

            // Enums.getIfPresent yields an Optional, and or(UNKNOWN) supplies the fallback, so no
            // IllegalArgumentException reaches the caller.
            return Enums.getIfPresent(TYPE.class, type.trim().toUpperCase()).or(UNKNOWN);
        }
    }

    /**
     * CODE_39 scan modes
     */
    public enum CODE_39_MODE
    {
        /**
         * Unlike TYPE, QUIET_ZONE and MSI_PLESSEY_CHECK_MODE, this enum and the other mode enums
         * have no lenient get method; the built-in valueOf is case-sensitive and throws
         * IllegalArgumentException on unknown text.
         */
        NORMAL,
        FULL_ASCII,
        IT_PHARMACEUTICAL,
        IT_PHARMACEUTICAL_ONLY,
    }

    /**
     * CODABAR scan modes
     */
    public enum CODABAR_MODE
    {
        NORMAL,
        ABC_CODE,
        CX_CODE,
        ALL,
    }

    /**
     * CODABAR start/stop pattern transmission
     */
    public enum CODABAR_STSP
    {
        /**
         * abcd_abcd and abcd_tne differ from ABCD_ABCD and ABCD_TNE only in case, yet they are
         * separate constants; a parser that upper-cases its input, as the get methods here do,
         * could never produce them.
         */
        ABCD_ABCD,
        abcd_abcd,
        ABCD_TNE,
        abcd_tne,
        DEVICE_CONTROL,
        NONE,
    }

    /**
     * IATA 2of5 check modes
     */
    public enum IATA_CHECK_MODE
    {
        FC_SN,
        CPN_FC_SN,
        CPN_AC_FC_SN,
        NONE,
    }

    /**
     * MSI check modes
     */
    public enum MSI_PLESSEY_CHECK_MODE
    {
        MOD_10,
        MOD_10_10,
        MOD_10_11,
        MOD_11_10,
        NONE,
        /**
         * The semicolon closes the constant list so that the static get method can follow.
         */
        ;

        /**
         * Calls Enum.valueOf directly, so the text must match a constant exactly, with no trimming
         * or case change: "MOD_10_11" gives MOD_10_11, while "mod_10_11" or " MOD_10_11" falls
         * back to MOD_10.
         */
        public static MSI_PLESSEY_CHECK_MODE get(String mode)
        {
            try
            {
                return MSI_PLESSEY_CHECK_MODE.valueOf(mode);
            }
            catch (IllegalArgumentException ex)
            {
                // Unmatched text selects MOD_10 rather than NONE, so an unrecognised setting still
                // picks a check mode.
                return MOD_10;
            }
        }
    }

    /**
     * Check digit modes
     */
    public enum CHECKDIGIT_MODE
    {
        CD1,
        CD1_CD2,
        AUTO,
        NONE,
    }

    /**
     * TELEPEN read modes
     */
    public enum TELEPEN_READ_MODE
    {
        NUMERIC,
        ASCII,
    }

    /**
     * CODE_128 modes
     */
    public enum CODE_128_MODE
    {
        DISABLE_GS1_128,
        ENABLE_GS1_128,
        GS1_128_ONLY,
    }

    /**
     * COMPOSITE modes
     */
    public enum COMPOSITE_COMPONENT
    {
        ONLY_1D,
        ONLY_2D,
        BOTH,
    }

    /**
     * QUIET_ZONE values
     */
    public enum QUIET_ZONE
    {
        NONE, NORMAL, SHORT;

        /**
         * Null, empty or unmatched text gives NORMAL, not NONE; "short " becomes SHORT after
         * trimming and upper-casing.
         */
        public static QUIET_ZONE get(String zone)
        {
            if (Strings.isNullOrEmpty(zone))
                return NORMAL;

            return Enums.getIfPresent(QUIET_ZONE.class, zone.trim().toUpperCase()).or(NORMAL);
        }
    }

    /**
     * Commands for barcode types.
     */
    public enum COMMAND
    {
        /**
         * BCR also declares an enum named COMMAND, so the imports decide which one a bare COMMAND
         * refers to. These constants have no parser, so text must match their names exactly.
         */
        ENABLE,
        ENABLE_ONLY,
        DISABLE,

        PREFIX,
        SUFFIX,
        LENGTH_MODE,
        MIN_LENGTH,
        MAX_LENGTH,
        LENGTHS,
        ADDON_WAIT_TIME,
        LEADING_ZERO,
        LEADING_DIGIT,
        CHECK_CHECKDIGIT,
        TRANSMIT_CHECKDIGIT,
        TRANSMIT_STSP,
        TRANSMIT_LEADING_A,
        TRANSMIT_AS_UPC_A,
        TRANSMIT_AS_INTERLEAVED_2OF5,
        TRANSMIT_DASH,
        TRANSMIT_APP_ID,
        MINIMUM_DATA,
        CONVERSION_MODE,
        CHECK_MODE,
        READ_MODE,

        ENABLE_ISBN,
        ENABLE_ISSN,
        ENABLE_ISMN,
        ENABLE_CONCATENATION,
        ENABLE_SPACE_INSERTION,
        ENABLE_INTERCHAR_GAP,
        ENABLE_SPACE_CHECK,
        ENABLE_A_TO_X_CONVERSION,

        // COMPOSITE only options
        ENABLE_COMPOSITE_ON_GS1,
        IGNORE_COMPOSITE_LINK_FLAG,
    }
}
