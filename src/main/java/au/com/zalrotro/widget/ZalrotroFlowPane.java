/*
 * Implements a JavaFX container that places its managed children in equal-width columns, filling
 * each row left to right before starting the next. The column count comes from calcColumns, which
 * sizes columns from the first ZalrotroPane font size found in the tree. layoutChildren and
 * computePrefHeight run the same row loop: a row is as tall as its tallest child, and vgap follows
 * each row. setWrapWidth supplies a width for height queries made before the pane has one.
 */
package au.com.zalrotro.widget;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Lays managed children left to right in equal-width columns and wraps to a new row after each
 * full set of columns. The column count follows the font size of the first ZalrotroPane found.
 */
public class ZalrotroFlowPane extends Pane
{
	protected int vgap = 10;
	protected int hgap = 10;

	public ZalrotroFlowPane( )
	{
		this( 10, 10 );
	}
	/**
	 * Vertical gap first, then horizontal.
	 */
	public ZalrotroFlowPane( int v, int h )
	{
		vgap = v;
		hgap = h;
	}

	/**
	 * Depth-first; returns the first managed ZalrotroPane's font size. An unmanaged node falls
	 * through to the child search instead.
	 */
	protected Double getFontSize( Node n )
	{
		if( n.isManaged() && n instanceof ZalrotroPane )
		{
			return ((ZalrotroPane)n).getPDFFontSize();
		}
		else
		{
			// Only Pane children and TitledPane content are searched; ScrollPane content is not.
			if( n instanceof Pane )
			{
				for( Node cn : ((Pane)n).getChildren() )
				{
					Double subres = getFontSize( cn );
					if( subres != null )
						return subres;
				}
			}
			else if( n instanceof TitledPane )
			{
				Double subres = getFontSize( ((TitledPane)n).getContent() );
				if( subres != null )
					return subres;
			}
		}
		return null;
	}
	protected int calcColumns( double realwidth )
	{
		Double font_size = getFontSize( this );
		if( font_size == null || font_size.doubleValue() < 1.0 )
			font_size = 13.0;
		// integer arithmetic: column width scales from 400 at the default font size of 13
		int preferred_column_width = 400*(font_size.intValue()-(13-font_size.intValue()))/13;
		// Example: font 16 gives 400*(16-(13-16))/13 = 584, so a width of 1200 fits 2 columns.
		// Below font 7 the width turns negative and the clamp leaves one column.
		int columns = (int)(Math.floor( realwidth / preferred_column_width ));
		if( columns < 1 )
			columns = 1;
		return columns;
	}

    @Override
	protected void layoutChildren()
	{
		double width	= getWidth();
		Insets ins		= getInsets();
		double realwidth = width - ins.getLeft() - ins.getRight();
		int columns 	= calcColumns( realwidth );
		// The cast applies to the difference, then integer division follows; for example, a width
		// of 1000 with 2 columns and hgap 10 gives (1000-10)/2 = 495.
		int colwidth 	= (int)(realwidth - ((columns-1)*hgap)) / columns;

		int currcol 	= 0;
		double curx 	= ins.getLeft();
		double maxh		= 0.0;
		double totalh	= 0.0;
		for( Node n : getChildren() )
		{
			// Unmanaged children take no cell and do not advance the column.
			if( !n.isManaged() )
				continue;
			// Regions are pinned to the column width so that their preferred height is measured
			// for that width.
			if( n instanceof Region )
			{
				((Region)n).setPrefWidth( colwidth );
				((Region)n).setMaxWidth( colwidth );
			}

			double height = n.prefHeight( colwidth );
			if( currcol == 0 )
				maxh = height;
			else
				maxh = Math.max( maxh, height );

			layoutInArea( n, curx, totalh, colwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP );

			currcol++;
			curx += colwidth + hgap;
			if( currcol == columns )
			{
				totalh += maxh;
				currcol = 0;
				maxh = 0.0;
				totalh += vgap;
				curx = ins.getLeft();
			}
		}

	}
	protected double wrapWidth = -1.0;
	public void setWrapWidth( double w )
	{
		wrapWidth = w;
	}

    @Override
	protected double computePrefHeight( double forWidth )
	{
		double usewidth = forWidth;
		// Width falls back from forWidth to wrapWidth, then to the current width. If none is
		// positive, one column and prefHeight(-1) are used.
		if( usewidth <= 0.0 )
			usewidth = wrapWidth;
		if( usewidth <= 0.0 )
			usewidth = getWidth();
		if( usewidth <= 0.0 )
			usewidth = -1.0;
			
		Insets ins		= getInsets();
		double realwidth = -1.0;
		int columns 	= 1;
		int colwidth 	= -1;
		if( usewidth > 0.0 )
		{
			realwidth = usewidth - ins.getLeft() - ins.getRight();
			columns 	= calcColumns( realwidth );
			colwidth 	= (int)(realwidth - (columns*hgap)) / columns;
		}

		int currcol 	= 0;
		double maxh		= 0.0;
		double totalh	= 0.0;
		for( Node n : getChildren() )
		{
			if( n.isManaged() )
			{
				if( currcol == 0 )
					maxh = n.prefHeight( colwidth );
				else
					maxh = Math.max( maxh, n.prefHeight( colwidth ) );
				currcol++;
				if( currcol == columns )
				{
					totalh += maxh;
					currcol = 0;
					maxh = 0.0;
					totalh += vgap;
				}
			}
		}
		// Adds the last, partly filled row, plus vgap when that row has height. Example: heights
		// 50, 70 and 40 in 2 columns with vgap 10 give 70+10+40+10 = 130.
		totalh += maxh;
		if( maxh > 0.0 )
			totalh += vgap;
		return totalh;
	}
}
