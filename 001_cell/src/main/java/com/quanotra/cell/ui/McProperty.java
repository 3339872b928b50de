/*
 * Turns string attribute pairs into typed view settings held in the fields below. The URI form of
 * set splits a property string into keys. The key form lowercases each key, maps it to a FIELD
 * constant and dispatches the trimmed value to a setter. Setters convert values through McUnit
 * pixels, McColor colors, Android constants or drawables. Compound keys split their value on
 * commas and fan out to single-value setters, while the nested enums translate names into Gravity,
 * TileMode, Typeface, layout direction and visibility values. Bitmap and state image paths resolve
 * against the static mParentPath, which every instance shares and which needs the right base
 * before those keys are applied.
 */
package com.quanotra.cell.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.quanotra.cell.shell.McAction;
import com.quanotra.cell.shell.McApplication;
import com.quanotra.cell.ui.util.McColor;
import com.quanotra.cell.ui.util.McUnit;
import com.quanotra.cell.util.McConvert;
import com.quanotra.cell.util.McFileUri;
import com.quanotra.cell.util.McUri;

import java.util.Locale;

/**
 * One instance gathers one view's settings; most setters overwrite their field, so when a key
 * repeats the value applied last wins, while state keys accumulate instead.
 */
public class McProperty {
	String name;
	/**
	 * Starts horizontal; unknown orientation names also yield horizontal through ORIENTATION.
	 */
	int orientation = LinearLayout.HORIZONTAL;
 
	int x, y;
	int icon_x, icon_y, icon_width, icon_height;
	/**
	 * Width and height start as FILL_PARENT until a width, height or size key replaces them with a
	 * McUnit pixel value.
	 */
	int width = LayoutParams.FILL_PARENT;
	int minWidth, maxWidth;
	int height = LayoutParams.FILL_PARENT;
	int minHeight, maxHeight;
	float weight;
	int gravity, direction;

	int marginLeft, marginRight, marginTop, marginBottom;

	/**
	 * Padding alone is public; each side holds a pixel value from McUnit.toPixel.
	 */
	public int paddingLeft, paddingRight, paddingTop, paddingBottom;
	
	BitmapDrawable backgroundBitmap;
	BitmapDrawable foregroundBitmap;
	/**
	 * Created on the first state key and reused by all later state keys, so their entries pile up
	 * in one list in call order.
	 */
	StateListDrawable stateList;
  int backgroundGravity, foregroundGravity;
  /**
   * Null until set, and also null when a tile mode is given as disabled.
   */
  TileMode backgroundTileModeX, backgroundTileModeY;
  
	int backgroundColor;
	int foregroundColor;

	String text;
	String format;
	String defaultText;

	int minLines, maxLines;
	boolean isTextSelectable;
  Typeface fontFace;
	int fontStyle;
	float fontSize;

	int shadowColor;
	float shadowRadius, shadowDx, shadowDy;
	
	McAction action;
	String resultView;
	
	/**
	 * The viewfinder area defaults to filling the parent at offset zero and being shown.
	 */
	int viewFinderWidth = LayoutParams.FILL_PARENT;
	int viewFinderHeight = LayoutParams.FILL_PARENT;
	int viewFinderLeft = 0;
	int viewFinderTop = 0;
	boolean showViewfinder = true;
	int columnCount, rowCount;
	int colSpan, rowSpan;
	ScaleType scaleType;
	
	int visibility = View.VISIBLE;
	boolean enabled = true;
	
	Context mContext;

	/**
	 * Static and shared by all instances: the base that getFilePath hands to McFileUri for every
	 * bitmap and state image path, so it has to be set before those keys are applied.
	 */
	public static String mParentPath = "";
	private McUnit unit;
	
	/**
	 * Keeps the context for drawables, fonts, settings and actions, and builds the McUnit used by
	 * every dimension setter.
	 */
	public McProperty(Context context) {
		mContext = context;
		unit = new McUnit(context);
	}
	public void setName(String value) {
		name = value;
	}
	
	public void setEnabled(String enabled) {
		this.enabled = McConvert.toBoolean(enabled);
	}
	
	public void setOrientation(String value) {
		orientation = ORIENTATION.getOrientation(value);
	}

	public void setX(String value) {
		x = unit.toPixel(value);
	}

	public void setY(String value) {
		y = unit.toPixel(value);
	}
	
	public void setIconX(String value) {
		icon_x = unit.toPixel(value);
	}
	
	public void setIconY(String value) {
		icon_y = unit.toPixel(value);
	}

	public void setIconWidth(String value) {
		icon_width = unit.toPixel(value);
	}
	
	public void setIconHeight(String value) {
		icon_height = unit.toPixel(value);
	}

	/**
	 * Expects an "x,y" pair split on commas; fewer than two tokens ends in an
	 * ArrayIndexOutOfBoundsException, and tokens past the second are ignored.
	 */
	public void setLocation(String value) {
		String[] tokens = getTokens(value);
		
		setX(tokens[0]);
		setY(tokens[1]);
	}

	public void setWidth(String value) {
		width = unit.toPixel(value);
	}

	public void setMinWidth(String value) {
		minWidth = unit.toPixel(value);
	}

	public void setMaxWidth(String value) {
		maxWidth = unit.toPixel(value);
	}

	public void setHeight(String value) {
		height = unit.toPixel(value);
	}

	public void setMinHeight(String value) {
		minHeight = unit.toPixel(value);
	}

	public void setMaxHeight(String value) {
		maxHeight = unit.toPixel(value);
	}

	/**
	 * Takes "width,height"; for example "100,50" sends "100" to setWidth and "50" to setHeight,
	 * each converted by McUnit.
	 */
	public void setSize(String value) {
		String[] tokens = getTokens(value);

		setWidth(tokens[0]);
		setHeight(tokens[1]);
	}
	
	public void setViewfinderX(String value) {
		viewFinderLeft = unit.toPixel(value);
	}
	
	public void setViewfinderY(String value) {
		viewFinderTop = unit.toPixel(value);
	}

	public void setViewfinderWidth(String value) {
		viewFinderWidth = unit.toPixel(value);
	}
	
	public void setViewfinderHeight(String value) {
		viewFinderHeight = unit.toPixel(value);
	}
	
	/**
	 * Same two-token rule as setSize, writing the viewfinder width and height.
	 */
	public void setViewfinderSize(String value) {
		String[] tokens = getTokens(value);
		
		setViewfinderWidth(tokens[0]);
		setViewfinderHeight(tokens[1]);
	}	
	
	/**
	 * Same two-token rule as setLocation, writing the viewfinder left and top offsets.
	 */
	public void setViewfinderLocation(String value) {
		String[] tokens = getTokens(value);

		setViewfinderX(tokens[0]);
		setViewfinderY(tokens[1]);
	}
	
	public void showViewfinder(String value) {
		showViewfinder = McConvert.toBoolean(value);
	}

	public void setMinSize(String value) {
		String[] tokens = getTokens(value);

		setMinWidth(tokens[0]);
		setMinHeight(tokens[1]);
	}

	public void setMaxSize(String value) {
		String[] tokens = getTokens(value);

		setMaxWidth(tokens[0]);
		setMaxHeight(tokens[1]);
	}

	public void setDirection(String value) {
		direction = DIRECTION.get(value);
	}

	/**
	 * Float.parseFloat throws NumberFormatException on a non-numeric weight.
	 */
	public void setWeight(String value) {
		weight = Float.parseFloat(value);
	}

	public void setGravity(String value) {
		gravity = GRAVITY.get(value);
	}

	/**
	 * Four tokens are left, top, right, bottom; two tokens mirror, so "8,4" gives left and right 8
	 * and top and bottom 4; one token sets every side; any other count, such as three, leaves all
	 * margins as they were.
	 */
	public void setMargin(String value) {
		String[] tokens = getTokens(value);

		if(tokens.length == 4) {
			setMarginLeft(tokens[0]);
			setMarginTop(tokens[1]);
			setMarginRight(tokens[2]);
			setMarginBottom(tokens[3]);
		} else if(tokens.length == 2) {
			setMarginLeft(tokens[0]);
			setMarginTop(tokens[1]);
			setMarginRight(tokens[0]);
			setMarginBottom(tokens[1]);
		} else if(tokens.length == 1) {
			setMarginLeft(tokens[0]);
			setMarginTop(tokens[0]);
			setMarginRight(tokens[0]);
			setMarginBottom(tokens[0]);										
		}
	}

  public void setMarginLeft(String value) {
    marginLeft = unit.toPixel(value);
  }

  public void setMarginTop(String value) {
    marginTop = unit.toPixel(value);
  }

  public void setMarginRight(String value) {
    marginRight = unit.toPixel(value);
  }

  public void setMarginBottom(String value) {
    marginBottom = unit.toPixel(value);
  }

	/**
	 * Uses the same token layout as setMargin: "2,6" sets left and right from "2" and top and
	 * bottom from "6", and three tokens change nothing.
	 */
	public void setPadding(String value) {
		String[] tokens = getTokens(value);		

		if(tokens.length == 4) {
			setPaddingLeft(tokens[0]);
			setPaddingTop(tokens[1]);
			setPaddingRight(tokens[2]);
			setPaddingBottom(tokens[3]);
		} else if(tokens.length == 2) {
			setPaddingLeft(tokens[0]);
			setPaddingTop(tokens[1]);
			setPaddingRight(tokens[0]);
			setPaddingBottom(tokens[1]);
		} else if(tokens.length == 1) {
			setPaddingLeft(tokens[0]);
			setPaddingTop(tokens[0]);
			setPaddingRight(tokens[0]);
			setPaddingBottom(tokens[0]);								
		}
	}

	public void setPaddingLeft(String value) {
		paddingLeft = unit.toPixel(value);
	}

	public void setPaddingTop(String value) {
		paddingTop = unit.toPixel(value);
	}

	public void setPaddingRight(String value) {
		paddingRight = unit.toPixel(value);
	}

	public void setPaddingBottom(String value) {
		paddingBottom = unit.toPixel(value);
	}

	public void setForegroundColor(String value) {
		foregroundColor = McColor.toColor(value);
	}

	public void setBackgroundColor(String value) {
		backgroundColor = McColor.toColor(value);
	}
	
	/**
	 * The loaded drawable is cast to BitmapDrawable, so the path resolved through getFilePath has
	 * to yield a bitmap image.
	 */
	public void setBackgroundBitmap(String path) {	
		backgroundBitmap = (BitmapDrawable) com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, getFilePath(path));
	}
	
	public void setForegroundBitmap(String path) {	
		foregroundBitmap = (BitmapDrawable) com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, getFilePath(path));
	}
	
  public void setBackgroundGravity(String value) {	
    backgroundGravity = GRAVITY.get(value);
  }
  
  public void setForegroundGravity(String value) {	
    foregroundGravity = GRAVITY.get(value);
  }
  
  /**
   * One token sets both axes and two set x then y, as in "repeat,mirror"; names are case-sensitive
   * TILEMODE constants, and other token counts leave both axes unchanged.
   */
  public void setBackgroundTileMode(String value) {
    String[] tokens = getTokens(value);    
    	    
    if(tokens.length == 1) {
      backgroundTileModeX = TILEMODE.get(tokens[0]);
      backgroundTileModeY = TILEMODE.get(tokens[0]);
    } else if(tokens.length == 2) {
      backgroundTileModeX = TILEMODE.get(tokens[0]);
      backgroundTileModeY = TILEMODE.get(tokens[1]);
    }
  }

  public void setBackgroundTileModeX(String value) {
    backgroundTileModeX = TILEMODE.get(value);
  }
  public void setBackgroundTileModeY(String value) {
    backgroundTileModeY = TILEMODE.get(value);
  }
	/**
	 * Turns each literal "&#xa;" line-feed reference into a real newline; format and defaultText
	 * get the same treatment.
	 */
	public void setText(String value) {
		text = value.replace("&#xa;", "\n");		
	}

	public void setFormat(String value) {
		format = value.replace("&#xa;", "\n");
	}	

	public void setDefaultText(String value) {
		defaultText = value.replace("&#xa;", "\n");
	}
	public void setMinLines(String value) {
		minLines = Integer.parseInt(value);
	}

	public void setMaxLines(String value) {
		maxLines = Integer.parseInt(value);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case and false for anything else,
	 * including "yes", unlike setEnabled, which goes through McConvert.toBoolean.
	 */
	public void setTextSelectable(String value) {
		isTextSelectable = Boolean.parseBoolean(value);
	}

	/**
	 * A name containing a dot is taken as a font file under the assets folder fonts/, so "x.ttf"
	 * loads fonts/x.ttf; otherwise the name is a family passed to Typeface.create in normal style.
	 */
	public void setFontFace(String value) {
	  if(value.contains(".")) { 
		  fontFace = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s", value));
	  } else {
	    fontFace = Typeface.create(value, Typeface.NORMAL);	      
    }
	}

	public void setFontStyle(String value) {
		fontStyle = FONTSTYLE.get(value);
	}

  // The size is divided by the system font scale so the text keeps its given size
  public void setFontSize(String value) {
    // A Configuration set to defaults carries the default font scale, used when the system setting
    // is absent or empty.
    Configuration mCurConfig = new Configuration();
    mCurConfig.setToDefaults();
    float currentScale = mCurConfig.fontScale;
    String fontScale = Settings.System.getString(mContext.getContentResolver(),
        Settings.System.FONT_SCALE);
    
    // The setting comes back as a string, so a null or empty entry keeps the default scale from
    // the Configuration.
    if(fontScale != null && !fontScale.isEmpty() ) {
      currentScale = Float.valueOf(fontScale);
    } 
    // With value "18" and a system scale of 1.5 this stores 12.0; at scale 1.0 it stays 18.0.
    fontSize = Float.parseFloat(value) / currentScale;
  }

	/**
	 * Takes four comma tokens in the order radius, dx, dy, color; with fewer than four it throws
	 * ArrayIndexOutOfBoundsException after the earlier parts have already been set.
	 */
	public void setShadow(String value) {
		String[] tokens = getTokens(value);
		
		setShadowRadius(tokens[0]);
		setShadowDx(tokens[1]);
		setShadowDy(tokens[2]);
		setShadowColor(tokens[3]);		
	}

	public void setShadowColor(String value) {
		shadowColor = McColor.toColor(value);
	}
	public void setShadowRadius(String value) {
		shadowRadius = Float.parseFloat(value);
	}

	public void setShadowDx(String value) {
		shadowDx = Float.parseFloat(value);
	}

	public void setShadowDy(String value) {
		shadowDy = Float.parseFloat(value);
	}
	
	/**
	 * When the action's name resolves to an application, its icon and label replace
	 * foregroundBitmap and text, so whichever of the action, text or bitmap keys runs last decides
	 * those two fields.
	 */
	public void setAction(String value) {
		action = new McAction(mContext, value);
		McApplication app = new McApplication(mContext, action.getName());
		
		if(app.isApplication()) {
			foregroundBitmap = (BitmapDrawable) app.getIcon();
			text = app.getLabel();
		}
	}

	public void setResultView(String value) {
		resultView = value;
	}
	
	/**
	 * The value holds up to three space-separated paths: off, on and disabled image. One path
	 * serves every state, and two leave the disabled image equal to off. StateListDrawable picks
	 * the first added entry whose states match, so entries from earlier state keys take precedence
	 * over later ones.
	 */
	public void addState(FIELD field, String value) {
		if(stateList == null) {
			stateList = new StateListDrawable();
		}

		String[] tokens = value.split(" ");

		Drawable drawableOff = com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, getFilePath(tokens[0]));
		Drawable drawableOn = (tokens.length == 1) ? drawableOff : com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, getFilePath(tokens[1]));		
		Drawable drawableDisable = (tokens.length < 3) ? drawableOff : com.quanotra.cell.ui.util.McConvert.toDrawable(mContext, getFilePath(tokens[2]));		
		
			switch (field) {
				case state_enabled:
					stateList.addState(new int[] {-android.R.attr.state_enabled}, drawableOff);
					stateList.addState(new int[] {android.R.attr.state_enabled}, drawableOn);
					break;
				case state_focused:
					stateList.addState(new int[] { -android.R.attr.state_focused }, drawableOff);
					stateList.addState(new int[] { android.R.attr.state_focused }, drawableOn);
					break;
				// Pressed is combined with enabled: "a b c" shows a when enabled and not pressed,
				// b when enabled and pressed, and c in both disabled cases.
				case state_pressed:
					stateList.addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_enabled }, drawableOff);
					stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawableOn);
					stateList.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_enabled }, drawableDisable);
					stateList.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_enabled }, drawableDisable);
					break;
				case state_checked:
					stateList.addState(new int[] { -android.R.attr.state_checked }, drawableOff);
					stateList.addState(new int[] { android.R.attr.state_checked }, drawableOn);
					break;
				case state_selected:
					stateList.addState(new int[] { -android.R.attr.state_selected }, drawableOff);
					stateList.addState(new int[] { android.R.attr.state_selected }, drawableOn);
					break;
			}
	}
	
  /**
   * Uppercasing with Locale.US lets "center_crop" map to CENTER_CROP; an unknown name throws
   * IllegalArgumentException from ScaleType.valueOf.
   */
  public void setScaleType(String type) {
    scaleType = ScaleType.valueOf(type.toUpperCase(Locale.US));
  }

  public void setVisibility(String value) {
		visibility = VISIBILITY.get(value);
	}

  /**
   * Split on a space, not on commas like the other pairs: "3 2" gives three columns and two rows.
   */
  public void setGrid(String value) {
  	String[] tokens = value.split(" ");
  
  	setColumnCount(McConvert.toInt(tokens[0]));
  	setRowCount(McConvert.toInt(tokens[1]));
  }
  
  public void setRowCount(int count) {
    rowCount = count;
  }
  
  public void setColumnCount(int count) {
    columnCount = count;
  }
  
  public void setRowSpan(int count) {
    rowSpan = count;
  }
  
  public void setColSpan(int count) {
    colSpan = count;
  }
  
	/**
	 * Keys match in any case, and type, control and layout are skipped here. A key FIELD does not
	 * know becomes unknown, which has no case below and so changes nothing; visible, invisible and
	 * gone also have no case. Only the whole value is trimmed, not the tokens inside it.
	 */
	public void set(String key, String value) {
		key = key.toLowerCase();
		
		if(key.equals("type") || key.equals("control") || key.equals("layout")) return;

		FIELD field = FIELD.get(key); 
		value = value.trim();
		
		switch(field) {
		  case orientation: 
		    setOrientation(value);
		    break;
			case name:
				setName(value);
				break;

			case location:
			case position:
				setLocation(value);
				break;
			
			case x:
				setX(value);
				break;
			
			case y:
				setY(value);
				break;
		
			case icon_x:
				setIconX(value);
				break;
				
			case icon_y:
				setIconY(value);
				break;

			case icon_width:
				setIconWidth(value);
				break;

			case icon_height:
				setIconHeight(value);
				break;
				
			case size:
				setSize(value);
				break;

			case width:
				setWidth(value);
				break;

			case minwidth:
				setMinWidth(value);
				break;

			case maxwidth:
				setMaxWidth(value);
				break;

			case height:
				setHeight(value);
				break;

			case minheight:
				setMinHeight(value);
				break;

			case maxheight:
				setMaxHeight(value);
				break;

			case minsize:
				setMinSize(value);
				break;

			case maxsize:
				setMaxSize(value);
				break;

			case weight:
				setWeight(value);
				break;

			case gravity:
				setGravity(value);
				break;

			case direction:
				setDirection(value);
				break;

			case margin:
				setMargin(value);
				break;

			case marginleft:
				setMarginLeft(value);
				break;

			case marginright:
				setMarginRight(value);
				break;

			case margintop:
				setMarginTop(value);
				break;

			case marginbottom:
				setMarginBottom(value);
				break;

			case padding:
				setPadding(value);
				break;

			case paddingleft:
				setPaddingLeft(value);
				break;

			case paddingright:
				setPaddingRight(value);
				break;

			case paddingtop:
				setPaddingTop(value);
				break;

			case paddingbottom:
				setPaddingBottom(value);
				break;
				
			case backgroundcolor:
				setBackgroundColor(value);
				break;
				
			case backgroundbitmap:
				setBackgroundBitmap(value);
				break;
				
      case backgroundgravity:
        setBackgroundGravity(value);
        break;
        
      case backgroundtilemode:
        setBackgroundTileMode(value);
        break;
        
      case backgroundtilemodex:
        setBackgroundTileModeX(value);
        break;
  
      case backgroundtilemodey:
        setBackgroundTileModeY(value);
        break;
        			
			case foregroundbitmap:
			case bitmap:
				setForegroundBitmap(value);
				break;

			case foregroundgravity:
				setForegroundGravity(value);
				break;

			case state_enabled:
			case state_focused:
			case state_pressed:
			case state_checked:
			case state_selected:
				addState(field, value); 
				break;
				
			case textcolor:
			case foregroundcolor:
				setForegroundColor(value);
				break;

			case text:
			case title:
				setText(value);
				break;
			
			case format:
				setFormat(value);
				break;

			case defaulttext:
				setDefaultText(value);
				break;

			case minlines:
				setMinLines(value);
				break;

			case maxlines:
				setMaxLines(value);
				break;

			case textselectable:
				setTextSelectable(value);
				break;

			case fontname:
			case fontface:
				setFontFace(value);
				break;

			case fontstyle:
				setFontStyle(value);
				break;

			case fontsize:
				setFontSize(value);
				break;

			case shadow:
				setShadow(value);
				break;
			
			case shadowcolor:
				setShadowColor(value);
				break;
				
			case shadowradius:
				setShadowRadius(value);
				break;
			
			case shadowdx:
				setShadowDx(value);
				break;
				
			case shadowdy:
				setShadowDy(value);
				break;
								
			case action:
				setAction(value);
				break;

			case resultview:
				setResultView(value);
				break;				
				
      case showviewfinder:
        showViewfinder(value);
        break;
			  
      case viewfinderposition:
      case viewfinderlocation:
      case frameposition:
      case framelocation:
        setViewfinderLocation(value);
        break;  
        
			case viewfindersize:
			case framesize:
			  setViewfinderSize(value);
			  break;
			  
			case scaletype:
        setScaleType(value);
        break;
			    
			case visibility:
        setVisibility(value);
        break;
        
	    case enabled:
	      setEnabled(value);
	      break;
	    
			case grid:
			  setGrid(value);
			  break;
			  
			case columncount:
			  setColumnCount(McConvert.toInt(value));
			  break;
			  
			case rowcount:
			  setRowCount(McConvert.toInt(value));
			  break; 
			  
			case colspan:
			  setColSpan(McConvert.toInt(value));
			  break; 
			  
			case rowspan:
			  setRowSpan(McConvert.toInt(value));
			  break; 
			  
		}
	}
	
	/**
	 * Applies each key of the parsed McUri in the order getKeys returns them, so order-dependent
	 * keys such as action against text follow that order.
	 */
	public void set(String propertyUri) {
		McUri uri = new McUri(propertyUri);
		
		for(String key : uri.getKeys()) {
  		set(key, uri.getString(key));
  	}
	}
	
	/**
	 * Splits on commas only; String.split drops trailing empty tokens, so "10," yields a single
	 * token.
	 */
	private String[] getTokens(String value) {
    String[] tokens = value.split(",");
		
		return tokens;
	}
	
	/**
	 * Landscape and portrait are aliases of horizontal and vertical, and names match in any case.
	 */
	enum ORIENTATION {HORIZONTAL(LinearLayout.HORIZONTAL), LANDSCAPE(LinearLayout.HORIZONTAL),
	  VERTICAL(LinearLayout.VERTICAL), PORTRAIT(LinearLayout.VERTICAL);
	  int m_orientation;
	  
	  ORIENTATION(int orientation) {
	    m_orientation = orientation;
	  }
	  
	  /**
	   * An unknown name falls back to horizontal instead of throwing.
	   */
	  public static int getOrientation(String key) {
	    try {
	      return ORIENTATION.valueOf(key.toUpperCase(Locale.US)).m_orientation;
	    }
	    catch (IllegalArgumentException iae) {
	      return LinearLayout.HORIZONTAL;
	    }
	  }
	}
	
	/**
	 * Lowercases the name and then calls valueOf, so an unknown style throws
	 * IllegalArgumentException, and normal falls through to Typeface.NORMAL.
	 */
	enum FONTSTYLE {normal, bold, italic, bolditalic;
		public static int get(String value) {
			FONTSTYLE mode = FONTSTYLE.valueOf(value.toLowerCase());
			
			switch(mode) {
			case bold: return android.graphics.Typeface.BOLD;
			case italic: return android.graphics.Typeface.ITALIC;
			case bolditalic: return android.graphics.Typeface.BOLD_ITALIC;
			}
			
			return android.graphics.Typeface.NORMAL;
		}
	}
	
	
	enum GRAVITY {top(Gravity.TOP), bottom(Gravity.BOTTOM), left(Gravity.LEFT), right(Gravity.RIGHT), 
	              center_vertical(Gravity.CENTER_VERTICAL), fill_vertical(Gravity.FILL_VERTICAL),
	              center_horizontal(Gravity.CENTER_HORIZONTAL), fill_horizontal(Gravity.FILL_HORIZONTAL),
	              center(Gravity.CENTER), fill(Gravity.FILL),
	              clip_vertical(Gravity.CLIP_VERTICAL), clip_horizontal(Gravity.CLIP_HORIZONTAL),
	              start(8388611), end(8388613);
		int value;
		
		GRAVITY(int value) {
			this.value = value;
		}
		
		/**
		 * Splits on '|' and ORs each constant, so "center_vertical|right" gives
		 * Gravity.CENTER_VERTICAL | Gravity.RIGHT; names are case-sensitive, and an unknown one
		 * throws IllegalArgumentException.
		 */
		public static int get(String value) {
			int gravity = Gravity.NO_GRAVITY;
			
			for(String token : value.split("\\|")) {
				gravity |= GRAVITY.valueOf(token).value;
			}
			
			return gravity;
		}
	}

	enum TILEMODE {disabled(-1), clamp(0), mirror(1), repeat(2);
    int mode;
    
    TILEMODE(int mode) {
      this.mode = mode;
    }
    
    /**
     * Names are case-sensitive; disabled falls through to null, which leaves that axis with no
     * tile mode.
     */
    public static TileMode get(String value) {
      TILEMODE mode = TILEMODE.valueOf(value);
      
      switch(mode) {
      case clamp: return TileMode.CLAMP;
      case mirror: return TileMode.MIRROR;
      case repeat: return TileMode.REPEAT;
      }
      
      return null;
    }
  }
	
	enum DIRECTION {LTR, LEFTTORIGHT, RTL, RIGHTTOLEFT;
		/**
		 * Names are uppercased first; left-to-right names give 0, right-to-left names give 1, and
		 * unknown ones throw IllegalArgumentException.
		 */
		public static int get(String value) {
			int layoutDirection = 0;
			
			DIRECTION state = DIRECTION.valueOf(value.toUpperCase(Locale.US));
			
			switch (state) {
			case LTR:
			case LEFTTORIGHT:
				layoutDirection = 0;
				break;
			case RTL:
			case RIGHTTOLEFT:
				layoutDirection = 1;
				break;
			}
			
			return layoutDirection;
		}
	}
	
	enum VISIBILITY {VISIBLE, INVISIBLE, GONE;
    /**
     * Maps names in any case to View.VISIBLE, INVISIBLE or GONE, and unknown names throw
     * IllegalArgumentException.
     */
    public static int get(String value) {
      int state = View.VISIBLE;
      
      VISIBILITY vs = VISIBILITY.valueOf(value.toUpperCase(Locale.US));
      
      switch (vs) {
      case VISIBLE:
        state = View.VISIBLE;
        break;
        
      case INVISIBLE:
        state = View.INVISIBLE;
        break;
        
      case GONE:
        state = View.GONE;
        break;
      }
      
      return state;
    }
	}

	/**
	 * Constant names are the lowercase keys that set accepts; several are aliases that share one
	 * setter, and unknown is the fallback for anything else.
	 */
	public enum FIELD {
    name, 
    location, position,
    x, y, icon_x, icon_y, icon_width, icon_height,
    size, minsize, maxsize, width, minwidth, maxwidth, height, minheight, maxheight,
    weight, gravity, direction,
    margin, marginleft, marginright, margintop, marginbottom,
    padding, paddingleft, paddingright, paddingtop, paddingbottom,    
    backgroundcolor, backgroundbitmap, backgroundgravity, backgroundtilemode, backgroundtilemodex, backgroundtilemodey, bitmap, foregroundbitmap, foregroundgravity, 
    state_checked, state_enabled, state_focused, state_pressed, state_selected, 
    foregroundcolor, textcolor, text, title, format, defaulttext, 
    minlines, maxlines, textselectable, 
    fontface, fontname, fontstyle, fontsize, 
    shadow, shadowcolor, shadowdx, shadowdy, shadowradius,    
    action, resultview, showviewfinder, viewfindersize, viewfinderposition, viewfinderlocation, framesize, frameposition, framelocation,
    scaletype, visibility, visible, invisible, gone,
    orientation,
    grid, columncount, rowcount, colspan, rowspan, enabled, 
    unknown;
    
    /**
     * Lowercases again so direct callers get the same case-insensitive match, and a failed lookup
     * yields unknown rather than an exception.
     */
    public static FIELD get(String key) {
      try {
        return FIELD.valueOf(key.toLowerCase());
      }
      catch (IllegalArgumentException iae) {
      }
      
      return unknown;
    }
  }
	
	/**
	 * Resolves a possibly relative path against the shared static mParentPath through McFileUri.
	 */
	private String getFilePath(String path) {		
		return McFileUri.getFilePath(mParentPath, path);
	}
}
