/*
 * Drives a serial barcode decoder engine: open() connects, reads the engine's version reply with
 * readSwVersion(), and then initDecoder() pushes the ID, Code32, trigger-stop, standby and
 * inverse-color settings. Settings arrive as McBcrUri paths through set(), which routes them by
 * category to per-symbology methods that turn keys into menu commands. Every command passes
 * through sendCommand(byte[]), which pauses or restarts scanning, writes the packet, and retries
 * up to three times until the reply holds an 0x06 byte. scan() and stop() drive the trigger line
 * and a ReadThread that reports one decoded packet through processDecodedData. The methods share
 * mSerialIO, mIsScanning, mRescan and the static N56xxPacket.mIDSelector.
 */
package com.quanotra.cell.device.bcr.dci;

import android.content.Context;
import android.util.Log;

import com.quanotra.cell.device.McSerialIO;
import com.quanotra.cell.device.bcr.McBcrMessage;
import com.quanotra.cell.device.bcr.utility.BARCODE;
import com.quanotra.cell.device.bcr.utility.BCR;
import com.quanotra.cell.device.bcr.utility.McBcrUri;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends McDCI, from which mSerialIO, mSettings, mTriggerHandler, doScan, doStop, get() and the
 * DECODER_ and ENGINE_ID fields are inherited; this class fills those fields and turns abstract
 * settings into engine menu commands.
 */
public class DciN5600 extends McDCI implements MiDCI {
  private static final String TAG = DciN5600.class.getSimpleName();

  public static final String NAME = "n5600";

  private static final String BLOG_TAG = "USER_EVENT_LOG";

  /**
   * checkFirmware() compares the parsed DECODER_VERSION with this exact string, and the
   * constructor also publishes it as DECODER_FACTORY_FW.
   */
  private static final String FACTORY_FW_VERSION = "BI000492EAA";
  /**
   * setStandbyMode() formats this as decimal text for the value of its standby packet, so 5 is
   * sent as "5".
   */
  private static final int SLEEP_TIMEOUT = 5;

  /**
   * Records that the postal-off command has already been sent, so several postal types disabled in
   * a row send "POS TAL 0" only once; any enable request, or a disable while another postal type
   * is still on, clears it.
   */
  private boolean PostalSetOnce = false;

  /**
   * Cache of the stored inverse_color setting, refreshed on every isEnableInverseColor() call.
   */
  private boolean enableInvColor = false;

  /**
   * ReadThread checks this before playing the failure sound, so no sound plays while the flag is
   * true.
   */
  boolean isScreenOff = false; //set true when screen off

  /**
   * Chosen identifier mode, which stays null until setCodeIdType() or initDecoder() assigns it.
   * addCodeID() dereferences it, so it must be set before that method runs, and both add methods
   * mirror it into the static N56xxPacket.mIDSelector.
   */
  private BCR.ID_SELECTOR mIDSelector;

  /**
   * Sets the identity fields that are reported before the device answers. DECODER_VERSION is not
   * set here, so isReady() stays false until readSwVersion() parses a reply.
   */
  public DciN5600(Context context) {
    super(context, "n5600");
    DCI_VERSION = "ver 0.25";
    DECODER_NAME = "HoneyWell N5600";
    DECODER_MODEL = "HoneyWell N5600";
    DECODER_FACTORY_FW = FACTORY_FW_VERSION;
    mBootTime = 3000;
  }

  @Override
  public boolean open() {
    // An already-open port is kept as it is, so calling open() again does not reconnect or resend
    // the initial settings.
    if (isReady()) return true;
    mSerialIO = new McSerialIO(3, 115200);
    // When the port is not ready it is dropped to null, so the readiness check below fails and
    // close() has nothing to free.
    if (mSerialIO.isReady()) {
      // One zero byte and a 100 ms pause go ahead of the version query; takePicture() writes the
      // same single zero byte before its own command.
      mSerialIO.write((byte)0x00);
      McSerialIO.sleep(100);
      readSwVersion();
    } else {
      mSerialIO = null;
    }

    // Readiness needs both a port and a non-empty parsed DECODER_VERSION, so a silent or
    // unparsable version reply closes the port and open() returns false.
    if (isReady()) {
        Log.i(TAG, "Firmware Version : %s" + DECODER_VERSION);
        Log.i(TAG, "Decoder Serial No : %s" + DECODER_ID);
        Log.i(TAG, "Engine Serial No : %s" + ENGINE_ID);
        // The ID type is loaded from settings only on the first successful open. setCodeIdType()
        // already sends the ID command, and initDecoder() then sends it again with the same value.
        if (mIDSelector == null) {
          setCodeIdType(mSettings.getIDType());
        }
      initDecoder();
    } else {
      Log.i(TAG, "Communication failed.");
      close();
    }
    return isReady();
  }

  /**
   * Sends the menu query REV INF.? and cuts four fields out of the text reply, each running from
   * the end of one label to the start of the next. For example, a reply holding "Software Part
   * Number: X\r\nSoftware Revision: ..." sets DECODER_VERSION to "X". Fields are assigned one
   * after another, so if a later substring throws, the ones already assigned keep their new
   * values.
   */
  public void readSwVersion() {
    String TAG_PRODUCT_NAME = "Product Name: ";
    String TAG_BOOT_REVISION = "\r\nBoot Revision:";
    String TAG_SOFTWARE_PART_NO = "Software Part Number: ";
    String TAG_SOFTWARE_REVISION = "\r\nSoftware Revision: ";
    String TAG_DECODER_SERIAL_NO = "Serial Number: ";
    String TAG_SUPPORTED_IF = "\r\nSupported IF: ";
    // indexOf needs this whole run to match exactly, spacing included, or ENGINE_ID is not cut out
    // correctly.
    String TAG_ENGINE_SERIAL_NO = "Engine Firmware Type: 6   Revision: 5   Serial Number: ";
    String TAG_CHECKSUM = "   Checksum:";

    N56xxPacket queryPacket = new N56xxPacket(N56xxPacket.TYPE.MENU);
    queryPacket.setMenu("REV", "INF.","?");
    // Going through sendCommand means an active scan is stopped, or a rescan restarted, around the
    // query, and the write is tried up to three times.
    N56xxPacket versionPacket = sendCommand(queryPacket);

    // A size of 0 means nothing was read at all; that path only clears the packet and waits 300
    // ms, leaving every field unchanged.
    if (versionPacket.size() != 0) {
      try {
        String information = new String(versionPacket.get());
        int start, end;

        //Get decoder firmware version
        start = information.indexOf(TAG_SOFTWARE_PART_NO) + TAG_SOFTWARE_PART_NO.length();
        end = information.indexOf(TAG_SOFTWARE_REVISION);
        // The other three fields are read only when the version range was found; otherwise all
        // four keep their earlier values.
        if(start != -1 && end != -1) {
          DECODER_VERSION = information.substring(start, end);
          start = information.indexOf(TAG_PRODUCT_NAME) + TAG_PRODUCT_NAME.length();
          end = information.indexOf(TAG_BOOT_REVISION);
          DECODER_MODEL = information.substring(start, end);

          start = information.indexOf(TAG_DECODER_SERIAL_NO) + TAG_DECODER_SERIAL_NO.length();
          end = information.indexOf(TAG_SUPPORTED_IF);
          DECODER_ID = information.substring(start, end);

          start = information.indexOf(TAG_ENGINE_SERIAL_NO) + TAG_ENGINE_SERIAL_NO.length();
          end = information.indexOf(TAG_CHECKSUM);
          ENGINE_ID = information.substring(start, end);
        }
      } catch (StringIndexOutOfBoundsException e) {
        e.printStackTrace();
        versionPacket.clear();
      }
    } else {
      versionPacket.clear();
      McSerialIO.sleep(300);
    }
  }

  @Override
  public void close() {
    // The null check means a second close() only writes the log line.
    if (mSerialIO != null) {
      mSerialIO.closeAll();
      mSerialIO = null;
    }
    Log.i(TAG, "Communication port was closed.");
  }

  /**
   * Sends the start-up settings in a fixed order: ID type, Code32 prefix, trigger stop, standby
   * mode, then inverse color. Each step is its own sendCommand with its own retries, so one failed
   * step does not prevent the later ones.
   */
  private void initDecoder() {
    Log.i(TAG, "Added code ID on all barcode to identify the barcode type: " + mIDSelector);
    // With no ID type chosen yet, both the instance and the static packet selector default to NONE
    // before setCodeIdType() uses them.
    if (mIDSelector == null) {
      mIDSelector = BCR.ID_SELECTOR.NONE;
      N56xxPacket.mIDSelector = BCR.ID_SELECTOR.NONE;
    }
    setCodeIdType(mIDSelector);
    addCode32_LeadingA(); //keep the leading letter A of Code32
    // The int overload is used here, so the value 0 goes to setMenu as a number rather than as
    // text.
    sendCommand("TRG", "STO", 0);
    setStandbyMode();  //switch to standby
    enableInverseColor();
  }

  @Override
  public boolean isReady() {
    if (mSerialIO == null) return false;
    if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) return false;
    return true;
  }

  /**
   * Starts one read cycle: it cancels a pending doStop, raises the trigger, clears stale serial
   * input, starts the read thread, and schedules doStop after the configured read time. The early
   * return stops a second call from restarting a cycle that is already running.
   */
  @Override
  protected void scan() {
    if (mIsScanning) return;
    if (mSerialIO != null) {
      mTriggerHandler.removeCallbacks(doStop);
      setTrigger(true);
    }
    mIsScanning = true;
    // The thread object is created only once and then reused by later calls.
    if (mReadThread == null) {
      mReadThread = new ReadThread();
    }
    // Bytes left from an earlier command or read are discarded, so the thread sees only data from
    // this trigger pull.
    mSerialIO.clean();
    mReadThread.start();
    // doStop fires after getReadTime() milliseconds unless ReadThread removes it first when it
    // finishes.
    mTriggerHandler.postDelayed(doStop, mSettings.getReadTime());

    // The status tells listeners whether this cycle is part of continuous rescanning or a single
    // read.
    if(mRescan)
      McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ReadingContinuous);
    else
      McBcrMessage.sendStatus(mContext, McBcrMessage.Status_Reading);
  }

  /**
   * Ends a read cycle: it cancels a queued rescan only when a scan is running, reports the stop,
   * and clears mIsScanning, which ReadThread polls in order to end its loop.
   */
  @Override
  public void stop() {
    if (mIsScanning) {
      mTriggerHandler.removeCallbacks(doScan);
    }
    McBcrMessage.sendStatus(mContext, McBcrMessage.Status_ScanStopped);
    mIsScanning = false;
    Log.i(TAG,"Scan Stop procedure");
    McSerialIO.turnOnTrigger(false);

    // In rescan mode with a reset time of exactly 100 the trigger is left as it is; every other
    // case lowers it when a port exists.
    if(mRescan) {
      if (mSettings.getReadResetTime() == 100)
        ;
      else if(mSerialIO !=null)
        setTrigger(false);
    } else {
      if(mSerialIO !=null)
        setTrigger(false);
    }
    if (mSerialIO != null)
      mSerialIO.clean();

    // In rescan mode doScan is queued again after the reset time, so scan and stop keep
    // alternating until mRescan is cleared.
    if(mRescan)
      mTriggerHandler.postDelayed(doScan, mSettings.getReadResetTime());
  }

  @Override
  protected void updateFirmware(String inFile) {
  }

  /**
   * Does nothing until the engine is ready. Otherwise it passes the path to the parent first, then
   * routes on the category's ending: for example, a category ending in "barcode" goes to
   * setBarcode(). Categories with other endings reach only super.set().
   */
  @Override
  public void set(String path) {
    if (!isReady()) return;
    super.set(path);
    McBcrUri uri = new McBcrUri(path);
    String category = uri.getCategory();
    if (category.endsWith("bcr")) {
      setBcr(uri);
    } else if (category.endsWith("barcode")) {
      setBarcode(uri);
    } else if (category.endsWith("indication")) {
      setIndication(uri);
    }
  }

  /**
   * When the item is empty or anything but "preferred_symbology", each key is matched in turn and
   * keys other than the four listed are ignored here. When the item is exactly
   * "preferred_symbology", the whole URI goes to setPreferredSymbology(), which then reads its
   * item-specific keys.
   */
  @Override
  protected void setBcr(McBcrUri uri) {
    super.setBcr(uri);
    String item = uri.getItem();
    if (item == null || item.isEmpty() || !uri.getItem().equals("preferred_symbology")) {
      for (String key : uri.getKeys()) {
        if (key.equals("trigger_mode")) {
          setTriggerMode(uri);
        } else if (key.equals("centering")) {
          setCentering(uri);
        } else if (key.equals("decode_search_mode")) {
          setDecodeSearchMode(uri);
        } else if (key.equals("preferred_symbology")) {
          setPreferredSymbology(uri);
        }
      }
    } else
      setPreferredSymbology(uri);
  }

  /**
   * Chooses the symbology setter from the URI's barcode type; types without a case, such as
   * BRITISH_POSTAL, send no command.
   */
  private void setBarcode(McBcrUri uri) {
    BARCODE.TYPE barcodeType = uri.getBarcodeType();
    switch (barcodeType) {
      case UPC_A:
        setUpcA(uri);
        break;
      case UPC_A_ADDON:
        setUpcA_Addon(uri);
        break;
      case UPC_E:
        setUpcE(uri);
        break;
      case UPC_E_ADDON:
        setUpcE_Addon(uri);
        break;
      case EAN_13:
        setEan13(uri);
        break;
      case EAN_13_ADDON:
        setEan13_Addon(uri);
        break;
      case EAN_8:
        setEan8(uri);
        break;
      case EAN_8_ADDON:
        setEan8_Addon(uri);
        break;
      case ISBN:
        setIsbn(uri);
        break;
      case COUPON_CODE:
        setCouponCode(uri);
        break;
      case CODE_39:
        setCode39(uri);
        break;
      case CODE_39_FULL_ASCII:
        setCode39FullAscii(uri);
        break;
      case CODE_32:
        setCode32(uri);
        break;
      case TRIOPTIC:
        setTrioptic(uri);
        break;
      case CODABAR:
        setCodabar(uri);
        break;
      case CODABAR_ABC:
        setCodabarABC(uri);
        break;
      case INDUSTRIAL_2OF5:
        setIndustrial2Of5(uri);
        break;
      case MATRIX_2OF5:
        setMatrix2Of5(uri);
        break;
      case NEC_2OF5:
        setNec2Of5(uri);
        break;
      case CHINESE_POST:
        setChinese2Of5(uri);
        break;
      case KOREAN_POST:
        setKorean3Of5(uri);
        break;
      // Every postal type shares setPostal(); only the number differs, and it is sent unchanged as
      // the POS TAL value.
      case US_POSTNET:
        setPostal(uri, 6);
        break;
      case US_PLANET:
        setPostal(uri, 5);
        break;
      case UK_POSTAL:
        setPostal(uri, 7);
        break;
      case POSTAL_4I:
        setPostal(uri, 9);
        break;
      case CANADIAN_POSTAL:
        setPostal(uri, 30);
        break;
      case JAPANESE_POSTAL:
        setPostal(uri, 3);
        break;
      case AUSTRALIAN_POSTAL:
        setPostal(uri, 1);
        break;
      case KIX_CODE:
        setPostal(uri, 4);
        break;
      case INTELLIGENT_MAIL:
        setPostal(uri, 10);
        break;
      case INFO_MAIL:
        setPostal(uri, 2);
        break;
      case INTERLEAVED_2OF5:
        setI25(uri);
        break;
      case IATA:
        setIata(uri);
        break;
      case MSI_PLESSEY:
        setMsi(uri);
        break;
      case TELEPEN:
        setTelepen(uri);
        break;
      case CODE_128:
        setCode128(uri);
        break;
      case GS1_128:
        setGs1(uri);
        break;
      case ISBT_128:
        setIsbt128(uri);
        break;
      case CODE_93:
        setCode93(uri);
        break;
      case CODE_11:
        setCode11(uri);
        break;
      case CODE_11_ONE_CHECKDIGIT:
        setCode11_One_CheckDigit(uri);
        break;
      case CODE_11_TWO_CHECKDIGITS:
        setCode11_Two_CheckDigit(uri);
        break;
      case GS1_DATABAR:
        setGs1Databar(uri);
        break;
      case GS1_DATABAR_LIMITED:
        setGs1DatabarLimited(uri);
        break;
      case GS1_DATABAR_EXPANDED:
        setGs1DatabarExpanded(uri);
        break;
      case CODABLOCK_A:
        setCodaBlockA(uri);
        break;
      case CODABLOCK_F:
        setCodaBlockF(uri);
        break;
      case DATA_MATRIX:
        setDataMatrix(uri);
        break;
      case AZTEC:
        setAztec(uri);
        break;
      case CHINESE_SENSIBLE:
        setChineseSensible(uri);
        break;
      case COMPOSITE:
        setComposite(uri);
        break;
      case TLC_39:
        setTlc39(uri);
        break;
      case QR_CODE:
        setQrCode(uri);
        break;
      case MAXICODE:
        setMaxicode(uri);
        break;
      case PDF417:
        setPdf417(uri);
        break;
      case MICRO_PDF417:
        setMicroPdf417(uri);
        break;
      case ALL:
        setAll(uri);
        break;
    }
  }

  /**
   * Each key present is handled in the order the URI returns its keys. Lengths are sent only
   * within 2 to 60, so a min_length of 61 sends nothing. The char literals for CHK widen to int,
   * so the int overload receives 49 or 48.
   */
  private void setKorean3Of5(McBcrUri uri) {
    String tag = "KPC";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("transmit_checkdigit")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CHK", value ? '1' : '0');
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Lengths outside 2 to 80 are dropped without a command; for example, max_length 80 is sent and
   * 81 is not.
   */
  private void setChinese2Of5(McBcrUri uri) {
    String tag = "CPC";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 80)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 80)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length limits accepted here run from 1 to 7833; a value outside that range sends nothing.
   */
  private void setChineseSensible(McBcrUri uri) {
    String tag = "HX_";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 7833)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 7833)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Lengths between 1 and 3832 are forwarded as MIN or MAX; anything else is ignored.
   */
  private void setAztec(McBcrUri uri) {
    String tag = "AZT";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 3832)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 3832)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * The tag text happens to equal the MAX postfix, so min_length 20 sends tag MAX, postfix MIN,
   * value 20. Only lengths from 1 to 150 are sent.
   */
  private void setMaxicode(McBcrUri uri) {
    String tag = "MAX";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 150)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 150)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 3116.
   */
  private void setDataMatrix(McBcrUri uri) {
    String tag = "IDM";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 3116)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 3116)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 7089.
   */
  private void setQrCode(McBcrUri uri) {
    String tag = "QRC";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 7089)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 7089)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Only the enable key has an effect for this symbology.
   */
  private void setTlc39(McBcrUri uri) {
    String tag = "T39";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  /**
   * enable writes ENA and UPC with the same flag and sets EMU to 3 or 0. The emulation key maps
   * five names to EMU values 48 to 52, and an unknown name sends nothing. Keys are handled in URI
   * order, so when enable and emulation both appear, whichever comes later sets EMU last. Lengths
   * run from 1 to 2435.
   */
  private void setComposite(McBcrUri uri) {
    String tag = "COM";
    String tagGS1EMU = "EAN"; //For GS1 Emulation, the prefix should be EAN.
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
        sendCommand(tag, "UPC", value);
        if(value)
          sendCommand(tagGS1EMU, "EMU", 3);
        else
          sendCommand(tagGS1EMU, "EMU", 0);
      } else if (key.equals("upc_ean")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "UPC", value);
      } else if (key.equals("emulation")) {
        String value = uri.getString(key);
        if(value.equals("gs1_128")) {
          sendCommand(tagGS1EMU, "EMU", 49);
        } else if(value.equals("gs1_databar")) {
          sendCommand(tagGS1EMU, "EMU", 50);
        } else if(value.equals("code_expansion_off")) {
          sendCommand(tagGS1EMU, "EMU", 51);
        } else if(value.equals("ean8_to_ean13")) {
          sendCommand(tagGS1EMU, "EMU", 52);
        } else if(value.equals("none")) {
          sendCommand(tagGS1EMU, "EMU", 48);
        }
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2435)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2435)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 366.
   */
  private void setMicroPdf417(McBcrUri uri) {
    String tag = "MPD";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 366)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 366)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 2750.
   */
  private void setPdf417(McBcrUri uri) {
    String tag = "PDF";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2750)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2750)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 2048.
   */
  private void setCodaBlockF(McBcrUri uri) {
    String tag = "CBF";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2048)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 2048)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 1 and 600.
   */
  private void setCodaBlockA(McBcrUri uri) {
    String tag = "CBA";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 600)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 1 && value <= 600)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Only the enable key has an effect for this symbology.
   */
  private void setTrioptic(McBcrUri uri) {
    String tag = "TRI";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  /**
   * The lower length bound here is 4, not 1 or 2, so min_length 3 sends nothing; the upper bound
   * is 74.
   */
  private void setGs1DatabarExpanded(McBcrUri uri) {
    String tag = "RSE";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 4 && value <= 74)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 4 && value <= 74)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Only the enable key has an effect for this symbology.
   */
  private void setGs1DatabarLimited(McBcrUri uri) {
    String tag = "RSL";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  /**
   * Only the enable key has an effect for this symbology.
   */
  private void setGs1Databar(McBcrUri uri) {
    String tag = "RSS";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  private void setMsi(McBcrUri uri) {
    String tag = "MSI";
    String mustUri = "must://bcr/barcode/msi/%s";
    BARCODE.MSI_PLESSEY_CHECK_MODE checkMode;
    boolean checkTransmit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
    boolean isSetCheckDigit = false;
    boolean verifyCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));
    checkMode = BARCODE.MSI_PLESSEY_CHECK_MODE.get(get(String.format(mustUri, "check_mode")));
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
        // The enable key also sets CHK from the stored verify flag, not from the URI, so CHK
        // becomes 0 when verification is stored as on and 6 otherwise.
        if (verifyCheckDigit)
          sendCommand(tag, "CHK", 0);
        else
          sendCommand(tag, "CHK", 6);
      } else if (key.equals("check_mode")) {
        checkMode = BARCODE.MSI_PLESSEY_CHECK_MODE.get(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("transmit_checkdigit")) {
        checkTransmit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("addon_required")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ARQ", value);
      } else if (key.equals("addon_separator")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ADS", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 4 && value <= 48)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 4 && value <= 48)
          sendCommand(tag, "MAX", value);
      }
    }
    // CHK is sent once after the loop when either key appeared: 0 for Mod 10, 2 for two Mod 10,
    // 4 for Mod 10 and Mod 11, one more when the check digits are sent, and 6 for none.
    if (isSetCheckDigit) {
      int check = checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.NONE ? 6
          : checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10_10 ? 2
          : checkMode == BARCODE.MSI_PLESSEY_CHECK_MODE.MOD_10 ? 0 : 4;
      // For example, MOD_10_10 with transmit on gives 2 + 1 = 3, and NONE stays 6 whatever
      // transmit is. The chain compares with ==, so a mode that is none of the three named ones,
      // null included, gives 4 or 5.
      sendCommand(tag, "CHK", check == 6 || !checkTransmit ? check : check + 1);
    }
  }

  /**
   * Each of the four keys maps to one EA8 boolean command; any other key is ignored.
   */
  private void setEan8(McBcrUri uri) {
    String tag = "EA8";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("verify_checkdigits")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CKX", value);
      } else if (key.equals("addon_required")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ARQ", value);
      } else if (key.equals("addon_separator")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ADS", value);
      }
    }
  }

  /**
   * URI keys are ignored here. The stored enable flag is read through get(), and both add-on
   * lengths are switched on or off together.
   */
  private void setEan8_Addon(McBcrUri uri) {
    String tag = "EA8";
    String mustUri = "must://bcr/barcode/ean_8_addon/%s";
    boolean enable_addon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_addon) {
      sendCommand(tag, "AD2", 1);
      sendCommand(tag, "AD5", 1);
    }
    else {
      sendCommand(tag, "AD2", 0);
      sendCommand(tag, "AD5", 0);
    }
  }

  /**
   * This writes the ISB setting under the EAN-13 tag, which is a different command from ISBT-128's
   * tag ISB with postfix ENA.
   */
  private void setIsbn(McBcrUri uri) {
    String tag = "E13";//To enable ISBN Tran, need to enable EAN-13 first.
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ISB", value);
      }
    }
  }

  /**
   * The same four-key pattern as EAN-8, sent under the E13 tag.
   */
  private void setEan13(McBcrUri uri) {
    String tag = "E13";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("verify_checkdigits")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CKX", value);
      } else if (key.equals("addon_required")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ARQ", value);
      } else if (key.equals("addon_separator")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ADS", value);
      }
    }
  }

  //to enable/disable UPC/EAN Addon function.
  private void setEan13_Addon(McBcrUri uri) {
    String tag = "E13";
    String mustUri = "must://bcr/barcode/ean_13_addon/%s";
    // The decision follows the stored value that get() returns at the time of the call, not a
    // value carried in the URI.
    boolean enable_addon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_addon) { //when enable Addon function, need to set AD2 = 1 and AD5 = 1
      sendCommand(tag, "AD2", 1);
      sendCommand(tag, "AD5", 1);
    }
    else { //when disable Addon function, need to set AD2 = 0 and AD5 = 0
      sendCommand(tag, "AD2", 0);
      sendCommand(tag, "AD5", 0);
    }
  }

  /**
   * enable writes both EN0 and EN1 with the same flag, so the two cannot be set apart from here.
   */
  private void setUpcE(McBcrUri uri) {
    String tag = "UPE";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "EN0", value);
        sendCommand(tag, "EN1", value);
      } else if (key.equals("verify_checkdigits")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CKX", value);
      } else if (key.equals("expand")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "EXP", value);
      } else if (key.equals("number_system")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "NSX", value);
      } else if (key.equals("addon_required")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ARQ", value);
      } else if (key.equals("addon_separator")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ADS", value);
      }
    }
  }

  /**
   * Like the other add-on setters, this reads the stored enable flag and sets AD2 and AD5 to the
   * same value.
   */
  private void setUpcE_Addon(McBcrUri uri) {
    String tag = "UPE";
    String mustUri = "must://bcr/barcode/upc_e_addon/%s";
    boolean enable_addon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_addon) {
      sendCommand(tag, "AD2", 1);
      sendCommand(tag, "AD5", 1);
    }
    else {
      sendCommand(tag, "AD2", 0);
      sendCommand(tag, "AD5", 0);
    }
  }

  /**
   * Only the enable key has an effect for coupon codes.
   */
  private void setCouponCode(McBcrUri uri) {
    String tag = "CPN";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  /**
   * Like UPC-E without the expand key, and with a single ENA command for enable.
   */
  private void setUpcA(McBcrUri uri) {
    String tag = "UPA";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("verify_checkdigits")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CKX", value);
      } else if (key.equals("number_system")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "NSX", value);
      } else if (key.equals("addon_required")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ARQ", value);
      } else if (key.equals("addon_separator")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ADS", value);
      }
    }
  }

  private void setUpcA_Addon(McBcrUri uri) {
    String tag = "UPA";
    String mustUri = "must://bcr/barcode/upc_a_addon/%s";
    boolean enable_addon = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_addon) { //when enable Addon function, need to set AD2 = 1 and AD5 = 1
      sendCommand(tag, "AD2", 1);
      sendCommand(tag, "AD5", 1);
    }
    else { //when disable Addon function, need to set AD2 = 0 and AD5 = 0
      sendCommand(tag, "AD2", 0);
      sendCommand(tag, "AD5", 0);
    }
  }

  /**
   * The original key maps to the OLD command; lengths are accepted from 2 to 60.
   */
  private void setTelepen(McBcrUri uri) {
    String tag = "TEL";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("original")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "OLD", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setGs1(McBcrUri uri) {
    String tag = "GS1";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Only the enable key has an effect for this symbology.
   */
  private void setIsbt128(McBcrUri uri) {
    String tag = "ISB";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setCode128(McBcrUri uri) {
    String tag = "128";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Both checksum keys write the same CK2 setting, the second one inverted, so check_two_checksum
   * true sends false. If both keys appear, the later one in key order decides.
   */
  private void setCode11(McBcrUri uri) {
    String tag = "C11";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("check_one_checksum")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CK2", value);
      } else if (key.equals("check_two_checksum")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CK2", !value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Reads the stored enable flag and sends CK2 0 only when it is true; false sends nothing, and
   * the int overload is used here rather than the boolean one.
   */
  private void setCode11_One_CheckDigit(McBcrUri uri) {
    String tag = "C11";
    String mustUri = "must://bcr/barcode/code_11_one_checkdigit/%s";
    boolean enable_checkdigit = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_checkdigit) {
      sendCommand(tag, "CK2", 0);
    }
  }

  /**
   * Sends CK2 1 only when the stored enable flag read from this path is true.
   */
  private void setCode11_Two_CheckDigit(McBcrUri uri) {
    String tag = "C11";
    String mustUri = "must://bcr/barcode/code_11_two_checkdigits//%s";
    boolean enable_checkdigit = McConvert.toBoolean(get(String.format(mustUri, "enable")));
    if(enable_checkdigit) {
      sendCommand(tag, "CK2", 1);
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setMatrix2Of5(McBcrUri uri) {
    String tag = "X25";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setIata(McBcrUri uri) {
    String tag = "A25";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setIndustrial2Of5(McBcrUri uri) {
    String tag = "R25";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Length keys are forwarded only between 2 and 60.
   */
  private void setCode93(McBcrUri uri) {
    String tag = "C93";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
  }

  /**
   * Verify and transmit start from stored values and may be overridden by the URI; CK2 is sent
   * once after the loop, and only if either key appeared.
   */
  private void setNec2Of5(McBcrUri uri) {
    String tag = "N25";
    String mustUri = "must://bcr/barcode/nec_2of5/%s";
    boolean verifyCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));;
    boolean checkTransmit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
    boolean isSetCheckDigit = false;
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("verify_checkdigits")) {
        verifyCheckDigit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("transmit_checkdigit")) {
        checkTransmit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
    // Verify on with transmit on sends '2', verify on alone sends '1', and verify off sends '0'
    // whatever transmit is; the chars widen to 50, 49 and 48 for the int overload.
    if(isSetCheckDigit) {
      if(verifyCheckDigit) {
        sendCommand(tag, "CK2", checkTransmit ? '2' : '1');
      } else
        sendCommand(tag, "CK2", '0');
    }
  }

  /**
   * Uses the same stored-default and single-CK2 scheme as the NEC setter, under tag I25.
   */
  private void setI25(McBcrUri uri) {
    String mustUri = "must://bcr/barcode/interleaved_2of5/%s";
    boolean verifyCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));;
    boolean checkTransmit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
    boolean isSetCheckDigit = false;
    String tag = "I25";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("verify_checkdigits")) {
        verifyCheckDigit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("transmit_checkdigit")) {
        checkTransmit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
    if(isSetCheckDigit) {
      if(verifyCheckDigit) {
        sendCommand(tag, "CK2", checkTransmit ? '2' : '1');
      } else
        sendCommand(tag, "CK2", '0');
    }
  }

  /**
   * Full ASCII is the ASC option under the Code 39 tag, not a separate symbology tag.
   */
  private void setCode39FullAscii(McBcrUri uri) {
    String tag = "C39";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ASC", value);
      }
    }
  }

  /**
   * Code 32 is the B32 option under the Code 39 tag; its leading letter is handled at start-up by
   * addCode32_LeadingA().
   */
  private void setCode32(McBcrUri uri) {
    String tag = "C39";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "B32", value);
      }
    }
  }

  /**
   * Besides the shared CK2 scheme, transmit_stsp maps to SSX and append maps to APP.
   */
  private void setCode39(McBcrUri uri) {
    String tag = "C39";
    String mustUri = "must://bcr/barcode/code39/%s";
    boolean verifyCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));;
    boolean checkTransmit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
    boolean isSetCheckDigit = false;
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("transmit_stsp")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "SSX", value);
      } else if (key.equals("verify_checkdigits")) {
        verifyCheckDigit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("transmit_checkdigit")) {
        checkTransmit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      } else if (key.equals("append")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "APP", value);
      }
    }
    if(isSetCheckDigit) {
      if(verifyCheckDigit) {
        sendCommand(tag, "CK2", checkTransmit ? '2' : '1');
      } else
        sendCommand(tag, "CK2", '0');
    }
  }

  /**
   * Same CK2 scheme as Code 39. The concatenation key writes CCT, the setting that setCodabarABC()
   * also writes.
   */
  private void setCodabar(McBcrUri uri) {
    String mustUri = "must://bcr/barcode/codabar/%s";
    boolean verifyCheckDigit = McConvert.toBoolean(get(String.format(mustUri, "verify_checkdigits")));;
    boolean checkTransmit = McConvert.toBoolean(get(String.format(mustUri, "transmit_checkdigit")));
    boolean isSetCheckDigit = false;
    String tag = "CBR";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "ENA", value);
      } else if (key.equals("transmit_stsp")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "SSX", value);
      } else if (key.equals("verify_checkdigits")) {
        verifyCheckDigit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("transmit_checkdigit")) {
        checkTransmit = McConvert.toBoolean(uri.getString(key));
        isSetCheckDigit = true;
      } else if (key.equals("concatenation")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CCT", value);
      } else if (key.equals("min_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MIN", value);
      } else if (key.equals("max_length")) {
        int value = McConvert.toInt(uri.getString(key));
        if (value >= 2 && value <= 60)
          sendCommand(tag, "MAX", value);
      }
    }
    if(isSetCheckDigit) {
      if(verifyCheckDigit) {
        sendCommand(tag, "CK2", checkTransmit ? '2' : '1');
      } else
        sendCommand(tag, "CK2", '0');
    }
  }

  /**
   * The enable flag here writes the same CCT setting as Codabar's concatenation key, so whichever
   * setter runs last determines it.
   */
  private void setCodabarABC(McBcrUri uri) {
    String tag = "CBR";
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand(tag, "CCT", value);
      }
    }
  }

  /**
   * The POS TAL setting is one value shared by all postal types. Enabling sends 0 and then the
   * type's number; disabling sends 0 only when no postal type is enabled in settings and the off
   * command has not been sent yet. A URI without an enable key changes no POS TAL value.
   */
  private void setPostal(McBcrUri uri, int postalValue) {
    String enabled = uri.getString("enable");

    if (enabled != null) {
      if (McConvert.toBoolean(enabled)){
          // Sending 0 first means the new type replaces whatever postal value was active. For
          // example, enabling US_POSTNET sends 0 and then 6.
          sendCommand("POS", "TAL", 0);
          sendCommand("POS", "TAL", postalValue);
          PostalSetOnce = false;
      }
      else {  // disable postal
        //only disable Postal when getPostalEnabled() is false
        if (!getPostalEnabled()) {
          if (!PostalSetOnce) { // Not set zero yet
            sendCommand("POS", "TAL", 0);
            PostalSetOnce = true;
          }
        }
        else PostalSetOnce = false;//reset
      }
    }
    // These two check commands are sent on every call, whether or not an enable key was present.
    sendCommand("PLN", "CKX", 1);
    sendCommand("NET", "CKX", 1);
  }

  /**
   * The enable flag is sent once as the ALL ENA command.
   */
  private void setAll(McBcrUri uri) {
    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand("ALL", "ENA", value);
      }
    }
  }

  /**
   * ON and OFF set WIN with the chars '1' and '0', which reach the int overload as 49 and 48. The
   * four edge choices send their word as a string value with an empty postfix.
   */
  private void setCentering(McBcrUri uri) {
    String tag = "DEC";
    String value = uri.getString("centering");
    N56xxPacket.CENTERING centering = N56xxPacket.CENTERING.get(value);
    switch (centering) {
      case ON:
        sendCommand(tag, "WIN", '1');
        break;
      case OFF:
        sendCommand(tag, "WIN", '0');
        break;
      case TOP:
        sendCommand(tag, "", "TOP");
        break;
      case BOTTOM:
        sendCommand(tag, "", "BOT");
        break;
      case LEFT:
        sendCommand(tag, "", "LFT");
        break;
      case RIGHT:
        sendCommand(tag, "", "RGT");
        break;
    }
  }

  /**
   * Modes are sent as the strings "0", "1" and "2" through the String overload.
   */
  private void setDecodeSearchMode(McBcrUri uri) {
    String tag = "DEC";
    String value = uri.getString("decode_search_mode");
    N56xxPacket.DECODE_SEARCH_MODE searchMode = N56xxPacket.DECODE_SEARCH_MODE.get(value);
    switch (searchMode) {
      case FULL:
        sendCommand(tag, "MOD", "0");
        break;
      case QUICK:
        sendCommand(tag, "MOD", "1");
        break;
      case LINEAR:
        sendCommand(tag, "MOD", "2");
        break;
    }
  }

  /**
   * Six modes set TRG MOD as strings; no mode here sends "1". The streaming and phone modes use
   * the PAP tag instead, and the two phone modes send an empty value.
   */
  private void setTriggerMode(McBcrUri uri) {
    String tag = "TRG";
    String value = uri.getString("trigger_mode");
    N56xxPacket.TRIGGER_MODE triggerMode = N56xxPacket.TRIGGER_MODE.get(value);
    switch (triggerMode) {
      case MANUAL_SERIAL:
        sendCommand(tag, "MOD", "0");
        break;
      case MANUAL_LOW_POWER:
        sendCommand(tag, "MOD", "2");
        break;
      case PRESENTATION:
        sendCommand(tag, "MOD", "3");
        break;
      case SCAN_STAND:
        sendCommand(tag, "MOD", "4");
        break;
      case HOST_NOTIFY:
        sendCommand(tag, "MOD", "5");
        break;
      case SNAP_AND_SHIP:
        sendCommand(tag, "MOD", "6");
        break;
      case STREAMING_PRESENTATION_NORMAL:
        sendCommand("PAP", "SP", "N");
        break;
      case STREAMING_PRESENTATION_ENHANCED:
        sendCommand("PAP", "SP", "E");
        break;
      case HANDHELD_PHONE:
        sendCommand("PAP", "HHC", "");
        break;
      case PRESENTATION_PHONE:
        sendCommand("PAP", "SPC", "");
        break;
    }
  }

  /**
   * With no item, only the value "default" sends PRF DEF and any other value sends nothing. With
   * an item, each code ID goes out as two uppercase hex digits. low_priority turns a CSV list into
   * IDs joined by "FF" and skips IDs of 0, so IDs 0x62 and 0x6A become "62FF6A".
   */
  private void setPreferredSymbology(McBcrUri uri) {
    String tag = "PRF";
    String item = uri.getItem();

    if (item == null || item.isEmpty()) {
      String value = uri.getString("preferred_symbology");
      if ("default".equals(value)) sendCommand(tag, "DEF", "");
      return;
    }

    for (String key : uri.getKeys()) {
      if (key.equals("enable")) {
        boolean value = McConvert.toBoolean(uri.getString(key));
        sendCommand("PRF", "ENA", value);
      } else if (key.equals("high_priority")) {
        String value = uri.getString(key);
        byte b = HoneyWellCodeID.getCodeId(value);
        sendCommand(tag, "COD", String.format("%02X", b));
      } else if (key.equals("low_priority")) {
        String value = uri.getString(key);
        StringBuilder sb = new StringBuilder();
        for (String type : McConvert.CSVtoStringArray(value)) {
          byte b = HoneyWellCodeID.getCodeId(type);
          if (b != 0) {
            if (sb.length() > 0) {
              sb.append("FF");
            }
            sb.append(String.format("%02X", b));
          }
        }
        sendCommand(tag, "BLK", sb.toString());
      } else if (key.equals("timeout")) {
        int value = McConvert.toInt(uri.getString(key));
        // The timeout goes out as plain decimal text, so 500 becomes "500".
        sendCommand(tag, "PTO", String.format("%d", value));
      } else if (key.equals("default")) {
        String value = uri.getString(key);
        byte b = HoneyWellCodeID.getCodeId(value);
        sendCommand(tag, "COD", String.format("%02X", b));
      }
    }
  }

  /**
   * The three typed overloads differ only in which setMenu variant builds the MENU packet. A char
   * argument selects this int overload, and each overload returns the response packet.
   */
  private N56xxPacket sendCommand(String tag, String postfix, int value) {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMenu(tag, postfix, value);
    return sendCommand(packet);
  }

  private N56xxPacket sendCommand(String tag, String postfix, String value) {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMenu(tag, postfix, value);
    return sendCommand(packet);
  }

  private N56xxPacket sendCommand(String tag, String postfix, boolean value) {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMenu(tag, postfix, value);
    return sendCommand(packet);
  }

  /**
   * Core send path for every command: an active rescan is restarted before and after the write,
   * and a plain scan is stopped first. Then up to three attempts write the bytes, wait 10 ms and
   * read a response. The last response is returned even when no attempt succeeded, so callers
   * check its size or content themselves.
   */
  private N56xxPacket sendCommand(byte[] command) {
    N56xxPacket resPacket = new N56xxPacket(N56xxPacket.TYPE.RESPONSE);
    boolean isOk;
    int trial = 0;
    boolean isReread = false;

    // mRescan takes priority: scan(true) is called before and after the command, and stop() runs
    // only when mRescan is off.
    if (mRescan) {
      scan(true);
      isReread = true;
      McSerialIO.sleep(200);
    } else if (mIsScanning) {
      stop();
      McSerialIO.sleep(200);
    }

    do {
      mSerialIO.write(command);
      McSerialIO.sleep(10);
      mSerialIO.readPacket(resPacket);

      // An attempt counts as successful when the response contains an 0x06 byte anywhere, whatever
      // else it holds.
      isOk = resPacket.indexOf((byte)0x06) >= 0;
      if (!isOk) {
        Log.e(TAG, "Command failed : " + new String(command));
        //wake up the device
        McSerialIO.setCR8000WakeUp(true);
        McSerialIO.sleep(10);
        McSerialIO.setCR8000WakeUp(false);
        McSerialIO.sleep(150);
      } else Log.e(TAG,"Cmd OK : " + new String(command)+ ", Read Count = "+ trial);

      trial++;
    } while (!isOk && trial < 3);

    if (isReread) scan(true);

    return resPacket;
  }

  private N56xxPacket sendCommand(N56xxPacket packet) {
    return sendCommand(packet.get());
  }

  //set pin "RTS" output
  private void setRts(boolean low) {
    // Builds the packet through setRts and sends it through the normal retry path.
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setRts(low);
    sendCommand(packet);
  }

  private void setLowPowerMode() {
    // The char '2' widens to 50 for the int overload, unlike setTriggerMode(), which sends the
    // string "2".
    sendCommand("TRG", "MOD", '2');
    mSerialIO.clean();
  }

  /**
   * Sends one packet built from fixed tag and postfix strings with SLEEP_TIMEOUT as the value,
   * with memory off when setMenu runs. ReadThread discards any decoded data containing "RGMOD0",
   * which is part of this tag, so an echo of this packet is never reported as a barcode.
   */
  private void setStandbyMode() {
    Log.i(TAG, "setStandbyMode");
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMemory(false);
    packet.setMenu("TRGMOD0", ";232LPT", String.format("%d", SLEEP_TIMEOUT));
    sendCommand(packet);
    packet.setMemory(true);
  }

  /**
   * Only the trigger line is driven; no packet goes to the engine.
   */
  private void setTrigger(boolean on) {
    McSerialIO.turnOnTrigger(on);
  }

  /**
   * Sends a fixed identifier packet with the value "5C80", then leaves the static selector at NONE
   * when this instance uses NONE and sets CODE_ID otherwise. The clean() call drops any bytes left
   * after the reply.
   */
  public void addCodeID() {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMenu("PRECA2", ",BK299", "5C80");
    sendCommand(packet);
    N56xxPacket.mIDSelector = mIDSelector.equals(BCR.ID_SELECTOR.NONE) ? BCR.ID_SELECTOR.NONE : BCR.ID_SELECTOR.CODE_ID;
    mSerialIO.clean();
  }

  /**
   * Same packet as addCodeID() but with the value "5C81", and the static selector is set to AIM_ID
   * unconditionally.
   */
  public void addAIMID() {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMenu("PRECA2", ",BK299", "5C81"); //5CXX - Symbology ID
    sendCommand(packet);
    N56xxPacket.mIDSelector = BCR.ID_SELECTOR.AIM_ID;
    mSerialIO.clean();
  }

  /**
   * Memory is off while setMenu builds the packet, and trailing serial input is cleared after
   * sending.
   */
  public void addCode32_LeadingA() {
    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    packet.setMemory(false);
    packet.setMenu("PREBK2", "3C", "3C41");
    sendCommand(packet);
    mSerialIO.clean();
    packet.setMemory(true);
  }

  /**
   * Turns immediate saving off around the writes and back on before the single save() call. The
   * shared bcr and indication defaults are applied first, and the per-symbology enable flags that
   * follow override them.
   */
  @Override
  protected void saveAsDefault() {
    mSettings.setSaveImmediately(false);
    setBcrDefaults();
    setIndicationDefaults();
    //user defined default parameters for N5600
    mSettings.enableBarcode(BARCODE.TYPE.CODABAR, true);
    mSettings.setBarcode(BARCODE.TYPE.CODABAR, "concatenation", "false");
    mSettings.enableBarcode(BARCODE.TYPE.CODE_39, true);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_32, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_39_FULL_ASCII, false);
    mSettings.enableBarcode(BARCODE.TYPE.INTERLEAVED_2OF5, true);
    mSettings.enableBarcode(BARCODE.TYPE.NEC_2OF5, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_93, true);
    mSettings.enableBarcode(BARCODE.TYPE.INDUSTRIAL_2OF5, false);
    mSettings.enableBarcode(BARCODE.TYPE.IATA, false);
    mSettings.enableBarcode(BARCODE.TYPE.MATRIX_2OF5, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_11, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_128, true);
    mSettings.enableBarcode(BARCODE.TYPE.ISBT_128, false);
    mSettings.enableBarcode(BARCODE.TYPE.GS1_128, false);
    mSettings.enableBarcode(BARCODE.TYPE.TELEPEN, false);
    mSettings.setBarcode(BARCODE.TYPE.CODABAR, "original", "false");
    mSettings.enableBarcode(BARCODE.TYPE.UPC_A, true);
    mSettings.enableBarcode(BARCODE.TYPE.UPC_A_ADDON, false);
    mSettings.enableBarcode(BARCODE.TYPE.COUPON_CODE, false);
    mSettings.enableBarcode(BARCODE.TYPE.UPC_E, true);
    mSettings.enableBarcode(BARCODE.TYPE.UPC_E_ADDON, false);
    mSettings.enableBarcode(BARCODE.TYPE.EAN_8, true);
    mSettings.enableBarcode(BARCODE.TYPE.EAN_8_ADDON, false);
    mSettings.enableBarcode(BARCODE.TYPE.EAN_13, true);
    mSettings.enableBarcode(BARCODE.TYPE.EAN_13_ADDON, false);
    mSettings.enableBarcode(BARCODE.TYPE.ISBN, false);
    mSettings.enableBarcode(BARCODE.TYPE.MSI_PLESSEY, false);
    mSettings.setBarcode(BARCODE.TYPE.MSI_PLESSEY, "verify_checkdigits", "false");
    mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR, false);
    mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_LIMITED, false);
    mSettings.enableBarcode(BARCODE.TYPE.GS1_DATABAR_EXPANDED, false);
    mSettings.enableBarcode(BARCODE.TYPE.TRIOPTIC, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_A, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODABLOCK_F, false);
    mSettings.enableBarcode(BARCODE.TYPE.PDF417, true);
    mSettings.enableBarcode(BARCODE.TYPE.MICRO_PDF417, false);
    mSettings.enableBarcode(BARCODE.TYPE.COMPOSITE, false);
    mSettings.enableBarcode(BARCODE.TYPE.TLC_39, false);
    mSettings.enableBarcode(BARCODE.TYPE.QR_CODE, true);
    mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
    mSettings.enableBarcode(BARCODE.TYPE.MAXICODE, false);
    mSettings.enableBarcode(BARCODE.TYPE.AZTEC, true);
    mSettings.enableBarcode(BARCODE.TYPE.DATA_MATRIX, true);
    mSettings.enableBarcode(BARCODE.TYPE.CHINESE_SENSIBLE, false);
    mSettings.enableBarcode(BARCODE.TYPE.AUSTRALIAN_POSTAL, false);
    mSettings.enableBarcode(BARCODE.TYPE.BRITISH_POSTAL, false);
    mSettings.enableBarcode(BARCODE.TYPE.CANADIAN_POSTAL, false);
    mSettings.enableBarcode(BARCODE.TYPE.INTELLIGENT_MAIL, false);
    mSettings.enableBarcode(BARCODE.TYPE.JAPANESE_POSTAL, false);
    mSettings.enableBarcode(BARCODE.TYPE.KIX_CODE, false);
    mSettings.enableBarcode(BARCODE.TYPE.POSTAL_4I, false);
    mSettings.enableBarcode(BARCODE.TYPE.US_PLANET, false);
    mSettings.enableBarcode(BARCODE.TYPE.US_POSTNET, false);
    mSettings.enableBarcode(BARCODE.TYPE.INFO_MAIL, false);
    mSettings.enableBarcode(BARCODE.TYPE.CHINESE_POST, false);
    mSettings.enableBarcode(BARCODE.TYPE.KOREAN_POST, false);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_11_ONE_CHECKDIGIT, true);
    mSettings.enableBarcode(BARCODE.TYPE.CODE_11_TWO_CHECKDIGITS, false);
    mSettings.setSaveImmediately(true);
    save();
  }

  @Override
  public boolean checkFirmware() {
    if (DECODER_VERSION == null || DECODER_VERSION.isEmpty()) return false;
    else return DECODER_VERSION.equals(FACTORY_FW_VERSION);
  }

  @Override
  public boolean isFWCorrect() {
    return checkFirmware();
  }

  /**
   * Reads the stored inverse_color setting on every call, caches it in enableInvColor and returns
   * it.
   */
  public boolean isEnableInverseColor() {
    String formatSetString = "must://bcr/bcr/%s";
    enableInvColor = McConvert.toBoolean(get(String.format(formatSetString, "inverse_color")));
    return enableInvColor;
  }

  /**
   * Returns true when any of the ten postal enable settings in the barcode category is true, and
   * false when all ten are false.
   */
  private boolean getPostalEnabled() {
    ArrayList<Boolean> postal_list = new ArrayList<Boolean>();
    boolean isPostalEnabled = true;

    postal_list.clear(); //reset the whole list
    // add all of the postal to the list
    postal_list.add(mSettings.getBoolean("barcode","australian_postal", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","uk_postal", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","canadian_postal", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","intelligent_mail", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","japanese_postal", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","kix_code", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","us_planet", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","postal_4i", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","us_postnet", "enable"));
    postal_list.add(mSettings.getBoolean("barcode","info_mail", "enable"));

    // contains(true) autoboxes to Boolean.TRUE and compares with equals(), so a single true entry
    // is enough.
    if(postal_list.contains(true))  //check if postal includes "True", return True if exists
      isPostalEnabled = true;
    else isPostalEnabled = false;

    return isPostalEnabled;
  }

  @Override
  public void enableInverseColor() {
    if(isEnableInverseColor())
      sendCommand("VID", "REV", 2); //inverted
    else
      sendCommand("VID", "REV", 0); //normal
  }

  @Override
  public boolean isJSCorrect() {
    return true;
  }

  @Override
  public void setBCRSleep(boolean setsleep) {}

  /**
   * The cmd argument is ignored; only size reaches the one-argument version.
   */
  public String takePicture(byte cmd, int size){
    return takePicture(size);
  };

  /**
   * Writes a reset byte, sends the image command straight to the port, bypassing sendCommand's
   * retries and scan handling, then reads until the port goes quiet. It saves the bytes under the
   * next free HON_ number in the picture folder and returns the path, or null when nothing
   * arrived.
   */
  public String takePicture(int pictureValue) {
    String picture_name_default = "HON_";
    String picture_path_root = "/sdcard/DCIM/BCR/";
    String picture_type = "jpg";
    StringBuilder cmd = new StringBuilder();
    byte[] b;

    //reset device
    b = new byte[1];
    // A new byte[1] holds one zero byte, so this is the same single-byte prelude that open()
    // writes.
    mSerialIO.write(b);
    McSerialIO.sleep(10);

    Log.i(TAG, "Command take picture");
    cmd = new StringBuilder().append("shp");

    // build command by value and type
    switch(pictureValue){
      case 0:
        cmd.append("8f");//BMP format
        picture_type = "bmp";
        break;
      case 1:
        cmd.append("32j");
        break;
      case 3:
        cmd.append("80j");
        break;
      case 4:
        cmd.append("0f");
        picture_type = "kim";
        break;
      case 5:
        cmd.append("3f");
        picture_type = "tiff";
        break;
      default:
        break;
    }

    N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.MENU);
    // The packet combines a fixed tag, the format code built above, and the fixed value "0p".
    packet.setMenu("imgsnp1L,", cmd.toString(),"0p");
    b = packet.get();

    mSerialIO.write(b);
    McSerialIO.sleep(500);
    Log.i(TAG, "Tooked picture");

    // read data from port
    byte[] temp = new byte[4096];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    Integer size;
    // Reads chunks of up to 4096 bytes with 50 ms between them and stops at the first read that
    // returns zero or less.
    while ((size = mSerialIO.read(temp)) > 0) {
      bos.write(temp, 0, size);
      McSerialIO.sleep(50);
    }
    temp = bos.toByteArray();
    try {
      bos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // An empty read gives null, and in that case no file or folder is created.
    if(temp.length == 0)
      return null;

    String fullPath = null;
    //write to file
      // set file name
      File file;
      int picCount = 1;
      file = new File(picture_path_root);

      //check if the root exists
      if(file.exists()) {
        // Scans the folder for names starting with "HON_" and takes the number between index 4 and
        // the last dot: "HON_0007.jpg" gives 7, so picCount becomes 8. Numbers do not need to be
        // contiguous, because only the highest one counts.
        for (String name : file.list()) {
          if (name.startsWith(picture_name_default)) {
            // take the index part of the name
            String subString = name.substring(4, name.lastIndexOf("."));
            int intCount = McConvert.toInt(subString);

            if (intCount >= picCount)
              picCount = intCount + 1; //set new count
          }
        }
      } else file.mkdir();//create directory
      // %04d pads to four digits, so 8 becomes "0008", while 12345 keeps all five digits.
      String strPicCount = String.format("%04d", picCount);
      // For example, count 8 with a BMP picture gives "/sdcard/DCIM/BCR/HON_0008.bmp".
      fullPath = String.format("%s%s%s.%s", picture_path_root, picture_name_default, strPicCount, picture_type);
      Log.i(TAG, "Download picture");
      file = new File(fullPath);
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(file);
        fos.write(temp);
        fos.flush();
        fos.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      Log.i(TAG, "Written picture");
      return fullPath;
  }

  @Override
  public void getFirmwareVersion() {
    mSerialIO.clean();
    readSwVersion();
  }

  /**
   * Sends the REV _DR. query and treats any non-empty reply as ready without checking its content;
   * a ready port then goes through the whole initDecoder() sequence again.
   */
  @Override
  public boolean checkUARTReady() {
    N56xxPacket queryPacket = new N56xxPacket(N56xxPacket.TYPE.MENU);
    queryPacket.setMenu("REV", "_DR.", "?");
    N56xxPacket versionPacket = sendCommand(queryPacket);

    if (versionPacket.size() != 0) {
      initDecoder();
      return true;
    }
    return false;
  }

  @Override
  public void setScreenOff(boolean isOff) {
    isScreenOff = isOff;
  }

  @Override
  public void setCodeIdType(BCR.ID_SELECTOR idType) {
    mIDSelector = idType;
    Log.d(TAG, "setCodeIdType, Type: " + mIDSelector);
    switch (mIDSelector) {
      case NONE:
        addCodeID();
        break;
      case CODE_ID:
        addCodeID();
        break;
      case AIM_ID:
        addAIMID();
        break;
    }
  }

  @Override
  public void setReadIllumination(boolean setReadIllumination) {
  }
  @Override
  public void setIlluminationLevel(int level) {
  }
  @Override
  public int getCurrentIllumLevel() {
    return 0;
  }
  @Override
  public void extendDecodeTime(String[] value) {
  }
  @Override
  public void setExposureTime(int mode){
  }

  @Override
  public void enableCellphoneEnhance() {

  }

  /**
   * Reads decoded-data packets for one trigger cycle. The loop goes round again only when a read
   * returns nothing while scanning continues; any other outcome ends it after one packet. While
   * waiting, it raises the trigger again about every 1800 ms.
   */
  private class ReadThread extends McReadThread {
    @Override
    public void run() {
      N56xxPacket packet = new N56xxPacket(N56xxPacket.TYPE.DECODED_DATA);
      // The first trigger refresh is due 1800 ms after the thread starts, and each refresh pushes
      // the deadline another 1800 ms ahead.
      long lastTS = System.currentTimeMillis() + 1800;

      do {
        mSerialIO.readPacket(packet);

        //re-enable the trigger periodically while scanning
        if(lastTS < System.currentTimeMillis()) {
          if (mIsScanning) setTrigger(true);
          lastTS = System.currentTimeMillis() + 1800;//reset time
        }

        // continue jumps to the while condition, so an empty read keeps the loop alive only while
        // mIsScanning is true. If stop() has cleared the flag, the same empty read instead falls
        // through to the failure branch and plays the fail sound.
        if (packet.size() == 0 && mIsScanning) {
          continue;
        }

        Log.d(TAG, "packet data: " + McStringUtils.toString(packet.getFrom(0)));

        // Only packets longer than one byte count as data; a one-byte packet takes the failure
        // branch.
        if (packet.size() > 1) {
          String data = packet.decodedData();

          //skip data echoed back from the trigger mode setup
          int i = data.indexOf("RGMOD0");
          if(i == -1)
          {
            // Data goes out with the type from the packet, and the trigger is lowered only after a
            // real barcode, not after a filtered echo.
            processDecodedData(packet.getBarcodeType(), data);

            if(mSerialIO !=null)
              setTrigger(false);
          }
          // The flag is cleared whether or not the data was reported, so one cycle yields at most
          // one barcode.
          mIsScanning = false;
        } else {
          mIsScanning = false;
          if(!isScreenOff) mIndicatorFail.play();   //sound effect
          Log.i(BLOG_TAG, "BCR: Read NG - Reading timeout or scanning interupted.");
        }
        break;
      } while (!Thread.interrupted() && mIsScanning);

      // Removing doStop keeps the scheduled stop from running after this cycle has already
      // finished.
      mTriggerHandler.removeCallbacks(doStop);
      backgroundThread = null;
      Log.e(TAG, "Stopped read");
    }
  }
}
