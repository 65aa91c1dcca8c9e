/*
 * Shows a modal dialog listing infolet.column pairs loaded from the database and lets the user
 * pick one, either with the submit button or by double-clicking. The dialog then looks up that
 * pair's ids, writes them and the pair text into the shared HashMap, and puts the text into the
 * caller's text component. The constructor builds the list model, which queries the database at
 * once, preselects the value already held in the map, lays out the dialog and shows it. Because
 * the dialog is modal, the constructor returns only after it closes. Each database connection is
 * handed back in a finally block.
 */
package com.fendatix.workflow.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class InfoletColumnList extends WorkFlowDBAccess implements ActionListener
{
	private final String CLASS_ID = "InfoletColumnList";
	Properties kp	= new Properties();
	int FrameSizeX  = 432;
	int FrameSizeY  = 360;
	String enterprise_id;
	String user_id;
	String selectedInfolet;
	JLabel lblAvailable;
	ImageIcon cancelIcon;
	JButton btnCancel;
	ImageIcon submitIcon;
	JButton btnSubmit;
	JList lstMetric;
	JTextComponent returnComponent;
	ColumnListModel mlModel ;
	
	Connection conn;
	HashMap hm;

	/**
	 * Order matters here: the model loads its rows before the preselection loop reads them, and
	 * the layout built by rw2FrameLayout sets enterprise_id, which submit later parses. setSize
	 * runs after pack, so FrameSizeX/FrameSizeY decide the final size.
	 */
	InfoletColumnList(JFrame f,HashMap hm,JTextComponent returnComponent)
	{		
		super();
		this.hm=hm;
		this.returnComponent = returnComponent;
		lblAvailable   = new JLabel("Available Infolet.Column");
		
		getInfoletList();

		mlModel = new ColumnListModel(this, getEnterpriseId());
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		if (hm.get("OVERRIDE_INFOLET_COLUMN_COMBINE")!=null)
		{
			String infoletColumnCombine = (String) hm.get("OVERRIDE_INFOLET_COLUMN_COMBINE");
			for(int i=0;i<lstMetric.getModel().getSize();i++)
			{
				// Every entry is compared, so if the same text appears twice the last match ends
				// up selected.
				if (infoletColumnCombine.equals((String)lstMetric.getModel().getElementAt(i))) {lstMetric.setSelectedIndex(i);}
			}
		}
		d = new JDialog(f, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	
		w=d;
		d.getContentPane().add(
				rw2FrameLayout());			
		d.setTitle("ProcessFlow Designer -  Column");
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	}
	/**
	 * Same steps as the JFrame constructor, with a JDialog as the owner of the modal dialog.
	 */
	InfoletColumnList(JDialog f,HashMap hm,JTextComponent returnComponent)
	{		
		super();
		this.hm=hm;
		this.returnComponent = returnComponent;
		lblAvailable   = new JLabel("Available Infolet.Column");
		
		getInfoletList();
		mlModel = new ColumnListModel(this, getEnterpriseId());
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		if (hm.get("OVERRIDE_INFOLET_COLUMN_COMBINE")!=null)
		{
			String infoletColumnCombine = (String) hm.get("OVERRIDE_INFOLET_COLUMN_COMBINE");
			for(int i=0;i<lstMetric.getModel().getSize();i++)
			{
				if (infoletColumnCombine.equals((String)lstMetric.getModel().getElementAt(i))) {lstMetric.setSelectedIndex(i);}
			}
		}
		d = new JDialog(f, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	
		w=d;
		d.getContentPane().add(
				rw2FrameLayout());			
		d.setTitle("ProcessFlow Designer -  Column");
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	}
	
	JPanel rw2FrameLayout()
	{		
		// These string ids are read back in actionPerformed, which parses enterprise_id, so submit
		// relies on this method having run first.
		user_id 				= ""+getUserId();
		enterprise_id 			= ""+getEnterpriseId();
		String chartImagePath 	= getImagePath();
		cancelIcon           	= new ImageIcon(chartImagePath+"button_cancel.gif");
		submitIcon           	= new ImageIcon(chartImagePath+"button_submit.gif");
		ImageIcon pnlGetFocusCancelImage = new ImageIcon(chartImagePath+"button_cancel_focus.gif");
		ImageIcon pnlGetFocusSubmitImage = new ImageIcon(chartImagePath+"button_submit_focus.gif");
		ImageIcon pnlGetFocusCancelPressedImage = new ImageIcon(chartImagePath+"button_cancel_focus_pressed.gif");
		ImageIcon pnlGetFocusSubmitPressedImage = new ImageIcon(chartImagePath+"button_submit_focus_pressed.gif");


		lblAvailable.setFont(Constant.labelFont);	
		lblAvailable.setForeground(Constant.labelColor);

		int x_cord  = 0;
		JPanel sub02 = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();

		sub02.setLayout(gridbag);		
		
		c2.fill 	 	= GridBagConstraints.HORIZONTAL;
		c2.gridx 	 	= 0;
		c2.gridy 	 	= x_cord;
		c2.gridwidth 	= 1;
		
		gridbag.setConstraints(lblAvailable,c2); 
		sub02.add(lblAvailable);

		x_cord++;
		
		c2.insets = new Insets(0,0,0,0);
		c2.gridx 	 	= 0;
		c2.gridy 	 	= x_cord;

		
		c2.ipadx 	 	= 360;
		c2.ipady 	 	= 230;
		// When UtilsWF.needLessPad() is true, the list's internal padding is halved from 360x230
		// to 180x115.
		if (UtilsWF.needLessPad())
		{
			c2.ipadx 	 	= 180;
			c2.ipady 	 	= 115;
		}else
		{
			c2.ipadx 	 	= 360;
			c2.ipady 	 	= 230;
		}
		
		c2.gridwidth     = 1;
				
		JScrollPane sp = new JScrollPane(lstMetric);
		gridbag.setConstraints(sp,c2); 
		sub02.add(sp);
			
		x_cord++;
		//For Buttons 
		JPanel subButton = new JPanel();
		GridBagLayout gbTmp = new GridBagLayout();
		GridBagConstraints cTmp = new GridBagConstraints();
		
		subButton.setLayout(gbTmp);		
		cTmp.gridx 	 	= 0;								
		cTmp.gridy 	 	= 0;								
		btnSubmit	= new AllowedCustomJButton(""
						,pnlGetFocusSubmitImage
						,submitIcon
						,pnlGetFocusSubmitPressedImage);

		btnSubmit.setIcon(submitIcon);			
		btnSubmit.setBorder (new EmptyBorder(new Insets(0,0,0,0)));				
		gbTmp.setConstraints(btnSubmit,cTmp); 
		subButton.add(btnSubmit);
		btnSubmit.addActionListener(this);
		
		cTmp.gridx 	 	= 1;								
		cTmp.gridy 	 	= 0;								
		cTmp.insets = new Insets(0,15,0,0);	
		btnCancel	= new AllowedCustomJButton(""
						,pnlGetFocusCancelImage
						,cancelIcon
						,pnlGetFocusCancelPressedImage);

		btnCancel.setIcon(cancelIcon);	
		btnCancel.setBorder (new EmptyBorder(new Insets(0,0,0,0)));				
		gbTmp.setConstraints(btnCancel,cTmp); 
		subButton.add(btnCancel);
		btnCancel.addActionListener(this);
			
			//Panel Button added to main panel
			c2.insets = new Insets(15,0,0,0);	
			// With fill NONE and anchor EAST the button panel keeps its natural size on the right,
			// and the padding is reset so the list's large ipad does not spread to the button row.
			c2.fill 	 	= GridBagConstraints.NONE;
			c2.anchor 	 	= GridBagConstraints.EAST;
			c2.gridx 	 	= 0;								
			c2.gridy 	 	= x_cord;								
			c2.ipadx 	 	= 0;
			c2.ipady 	 	= 0;							
			c2.gridwidth    = 1;	
			
			gridbag.setConstraints(subButton,c2); 
			sub02.add(subButton);

		//MouseEvent to check the double click		
		lstMetric.addMouseListener(new MouseAdapter() 
		{
			// A double-click reuses the submit path: it builds an ActionEvent whose source is
			// btnSubmit, so actionPerformed takes the submit branch with whatever the first click
			// selected.
			public void mouseClicked(MouseEvent evt) 
			{
				if (evt.getClickCount() == 2) 
				{
					lstMetric.locationToIndex(evt.getPoint());
					if (btnSubmit!=null)
					{
						ActionEvent evt2= new ActionEvent
													(
														btnSubmit,
														ActionEvent.ACTION_PERFORMED,
														btnSubmit.getActionCommand()
													);
						actionPerformed(evt2);	
					}
				}
			}
		});	
		return sub02;
	}//End rw2FrameLayout 

	/**
	 * Cancel only closes the dialog. Submit closes it only after the lookup succeeds; an empty
	 * selection or a failure shows an error and leaves it open.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String totalMetricInfoletCombine   	= "";
		String SelectedMetricInfoletCombine 	= "";
		
		//if close is pressed --> Dispose the dialog and do nothing
		if (e.getSource()==btnCancel)
		{
			w.dispose();			
		}else if (e.getSource() == btnSubmit)
		{
			if (!(lstMetric.isSelectionEmpty()))
			{
				SelectedMetricInfoletCombine = (String)lstMetric.getSelectedValue();
				try
				{
					conn = getDefaultConnection(CLASS_ID, false);
					// This return skips w.dispose(), so the dialog stays open and the text and
					// the ids keep their old values; the finally block still returns the connection.
					if (isDBDown())
					{
						return;
					}

					// The lookup returns two ints. Index 0 is stored as OVERRIDE_METRIC_ID and
					// index 1 as OVERRIDE_COLUMN_SEQUENCE, both converted to strings.
					int infoletColumnCombineTobeCommaSeparated[] = {0,0};
					infoletColumnCombineTobeCommaSeparated = WFInfoletLookup.infolet_Colum_Ids_UserColumn_Lookup(SelectedMetricInfoletCombine,conn,Integer.parseInt(enterprise_id));
					hm.put("OVERRIDE_METRIC_ID",""+infoletColumnCombineTobeCommaSeparated[0]);
					hm.put("OVERRIDE_COLUMN_SEQUENCE",""+infoletColumnCombineTobeCommaSeparated[1]);
					hm.put("OVERRIDE_INFOLET_COLUMN_COMBINE",SelectedMetricInfoletCombine);
					// The map is updated before the text field, and none of these steps run if the
					// lookup throws.
					returnComponent.setText(SelectedMetricInfoletCombine);
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(w
							,ex.toString(),"Error",JOptionPane.ERROR_MESSAGE);
					return;
				}finally
				{
					// This runs on every exit from the try, including the early returns, so the
					// connection is handed back even when the dialog stays open.
					returnConnection(conn);
				}
				w.dispose();
			}else
			{
				JOptionPane.showMessageDialog(w
						,getErrorMessage("select_column"),"Error",JOptionPane.ERROR_MESSAGE);
				return;	
				
			}
		}
	}

	/**
	 * Only the stored size fields change here; the size is applied to the dialog in the
	 * constructor.
	 */
	void putFrameSize(int x,int y)
	{
		FrameSizeX  = x;
		FrameSizeY  = y;
	}

	/**
	 * Holds the pair list for the JList and borrows connections and the database-down check from
	 * its owning dialog.
	 */
	static class ColumnListModel extends AbstractListModel
	{
		private Vector cache;
		private final InfoletColumnList owner;
		Connection conn;
		int enterprise_id;
		
		ColumnListModel(InfoletColumnList owner, int enterprise_id)
		{
			super();
			this.owner = owner; 
			cache 	= new Vector();
			this.enterprise_id = enterprise_id;
			createCache();	
		}
		
		/**
		 * The cache is cleared first, so if the database is down or the query fails the list ends
		 * up empty rather than stale.
		 */
		public void createCache()
		{
			try
			{
				//Remove All the Elements From vector
				cache.removeAllElements();
					
				conn = owner.getDefaultConnection(owner.CLASS_ID, false);
				if (owner.isDBDown())
				{
					return ;
				}				
				// The vector returned by the lookup replaces the cache rather than being copied
				// into it.
				cache = WFInfoletLookup.infolet_Colum_Pairs(conn,enterprise_id);
			}catch(Exception ex)
			{
				// A null parent is used because the model is built before the dialog exists.
				JOptionPane.showMessageDialog(null
						,ex.toString(),"Error",JOptionPane.ERROR_MESSAGE);
			}finally
			{
				// This fires even after a failure, so the list is told to refresh. With an empty
				// cache the range is 0 to 0.
				fireContentsChanged(this, 0, cache.size());
				owner.returnConnection(conn);
			}
		}
		public int getSize() 
		{
			return cache.size();
		}
		public Object getElementAt(int index) 
		{
			return cache.elementAt(index);
		}
	}
}
