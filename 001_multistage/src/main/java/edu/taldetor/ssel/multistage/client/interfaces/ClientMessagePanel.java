/*
 * Shows a scrolling, read-only log of chat and experimenter messages in three text styles. When
 * chatting is on, it also shows a bottom row for sending either typed text or a choice from a
 * fixed list. Incoming messages pass through processMessage or processAdminMessage to addMessage,
 * which appends on the Swing event thread. Outgoing ones leave through sendMessage to the
 * ClientGUI, after which the input is cleared and the sentMessageAction hook runs. The chatEnabled
 * and optionChat flags decide which controls are shown and how sendMessage builds its ChatMessage,
 * and the identifier template labels each sender.
 */
package edu.taldetor.ssel.multistage.client.interfaces;

import edu.taldetor.ssel.multistage.shared.network.ChatMessage;
import edu.taldetor.ssel.multistage.shared.network.MSConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Category;

/**
 * <p> This class defines a panel that can display messages from experimenters and partners,
 * as well as optionally allowing the participant to also send messages.  Experimenters and partners
 * will be identified as being from the experimenter or a partner and can be transmitted
 * to the panel by using the addMessage function.
 */
public class ClientMessagePanel extends JPanel {
	
	private JPanel TitlePanel;
	private JLabel TitleLabel;
	private JScrollPane MessageScroller;
	
	private JTextPane MessageText;
	private DefaultStyledDocument doc;
	protected JTextField InputText;
	private JPanel BottomPanel;
	private JPanel ButtonPanel;
	private JButton SendButton;
	private JComboBox optionList;
	
	/**
	 * Sender label template: either text with %partner%, %partnerPlusOne%, %client% and %subject%
	 * placeholders, or two labels split by '/' for this client's own messages and everyone else's.
	 */
	private String identifier;
	
	private ClientGUI cgui;
	
	/**
	 * True while the bottom input row is part of the panel; initComponents reads it, so the
	 * constructor sets it first.
	 */
	private boolean chatEnabled;
	/**
	 * When true, sendMessage takes the combo box choice instead of the typed text; some methods
	 * change it at once on the calling thread, others inside a queued update.
	 */
	private boolean optionChat;
	
	/**
	 * Combo box entries as built by enableOptionChat, whose index 0 is a blank entry that keeps
	 * the send button disabled.
	 */
	private Vector chatOptions;
	
	private static Category log =Category.getInstance(ClientMessagePanel.class);
	
	/** Creates new form ClientMessagePanel 
	 * @param cgui
	 * @param chats whether partners can chat with one another*/
	public ClientMessagePanel(ClientGUI cgui, boolean chats) {
		
		// Must be assigned before initComponents, which uses it to pick the title and to decide
		// whether the input row is added.
		chatEnabled = chats;
		this.cgui=cgui;
		
		initComponents();
		TitlePanel.setMaximumSize(new Dimension(30000,40));
		
		TitleLabel.setFont(new Font("Book Antiqua", Font.BOLD, 14));
		
	}
	
	private void initComponents() {
	      
	    TitlePanel = new JPanel();
	    TitleLabel = new JLabel();
	    MessageScroller = new JScrollPane();
	    doc=new DefaultStyledDocument();
	    MessageText = new JTextPane(doc);
	    
	    BottomPanel = new JPanel();
	    ButtonPanel=new JPanel();
	    InputText = new JTextField();      
	    SendButton = new JButton();

	    setLayout(new BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
	    
	    if(chatEnabled) {
	        TitleLabel.setText("Messaging");
	    } else {
	        TitleLabel.setText("Received Messages");
	    }
	    TitleLabel.setForeground(Color.black);
	    TitlePanel.add(TitleLabel);
	    
	    add(TitlePanel);
	    
	    MessageScroller.setPreferredSize(new Dimension(350, 100));
	    MessageScroller.setMinimumSize(new Dimension(350, 100));
	    
	    MessageScroller.setViewportView(MessageText);
	    
        MessageText.setEditable(false);
        
        // The three named styles below derive from the default style and only override color and
        // weight; addMessage looks them up by the names "admin", "partner" and "self".
        StyleContext sc=StyleContext.getDefaultStyleContext();
        Style archStyle, partnerStyle,meStyle;
        
        Style charStyle=sc.getStyle("default");
        
        archStyle=MessageText.addStyle("admin",charStyle);
        StyleConstants.setForeground(archStyle,Color.blue);
        StyleConstants.setBackground(archStyle,Color.white);
        StyleConstants.setBold(archStyle,true);
        
        partnerStyle=MessageText.addStyle("partner",charStyle);
        StyleConstants.setBold(partnerStyle,true);
        
        
        StyleConstants.setForeground(partnerStyle,Color.black);
        
        meStyle=MessageText.addStyle("self",charStyle);
        StyleConstants.setBold(meStyle,true);
        
        StyleConstants.setForeground(meStyle,new Color(151,151,151));
	    
	    add(MessageScroller);
	    
	    BottomPanel.setPreferredSize(new Dimension(350, 32));
	    BottomPanel.setMinimumSize(new Dimension(350, 32));
	    // Fixed at 32 pixels high in all three sizes, so the vertical BoxLayout gives extra height
	    // to the message area instead.
	    BottomPanel.setMaximumSize(new Dimension(20000, 32));
	    BottomPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
	    BottomPanel.setLayout(new BoxLayout(BottomPanel, javax.swing.BoxLayout.X_AXIS));
	    BottomPanel.setBackground(Color.white);
	    InputText.setFont(new java.awt.Font("Normal", Font.PLAIN, 20));
        // Enter here and the button below both go through the same sendMessage path.
        InputText.addKeyListener(new KeyAdapter() {
           public void keyReleased(KeyEvent e) {
               // Enter key sends the message
               if(e.getKeyCode()==KeyEvent.VK_ENTER) {
                   sendMessage();
               }
           } 
        });
        BottomPanel.add(InputText);
	    SendButton.setText("Send Message");
	    SendButton.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent evt) {
	            sendMessage();
	        }
	    });
	    BottomPanel.add(SendButton);
	    
	    // The row is built even when chat is off, so enableChatting can attach it later without
	    // recreating it.
	    if(chatEnabled)
	        add(BottomPanel);
	}
	
	/**
	 * Empty hooks: sentMessageAction runs after each send and messageReceivedAction before each
	 * incoming chat message is shown; newRoundAction is not called in this class.
	 */
	public void newRoundAction() {} //to be overridden by partner/experimenter-specific code
	public void sentMessageAction(ChatMessage cmes) {} //to be overridden by partner/experimenter-specific code
	public void messageReceivedAction(){}
	protected void sendMessage() {
		final ChatMessage cmes;
		//check to see if we're in option-chat mode
		if(optionChat) {
			// The list starts with a blank entry, so the index is shifted down by one: with
			// options {"Yes","No"} the list holds " ", "Yes", "No", and choosing "No" sends 2 - 1
			// = 1.
			cmes = new ChatMessage((String)optionList.getSelectedItem(), optionList.getSelectedIndex() -1, cgui.getPartnerNum());
		} else {
			// Validation sees the trimmed text and a blank message is dropped silently; the text
			// actually sent is the untrimmed field contents.
			if(!validateMessage(InputText.getText().trim())) {
				//FIXME:  display message to user notifying them that this is invalid input
				return;
			}
			
			if(InputText.getText().trim().equalsIgnoreCase(""))
			    return;

			cmes = new ChatMessage(InputText.getText(), cgui.getPartnerNum());
		}
		cgui.sendChatMessage(cmes);

		// Clearing is queued to the Swing event thread rather than done inline; the ChatMessage
		// already holds its text, so clearing later does not change what was sent.
		Runnable doUpdate=new Runnable() {
			public void run() {
				InputText.setText("");
			}
		};
		SwingUtilities.invokeLater(doUpdate);
		
		sentMessageAction(cmes);
	}
	
	/**
	 * Appends the message plus a newline at the end of the document in the named style, then
	 * scrolls to the bottom; both happen later on the Swing event thread, and any failure is only
	 * logged.
	 */
	public void addMessage(String message,String style) {

		try {
		    final String mes=message;
			final String fullmessage=message+MSConstants.newline;
			final String sty=style;
			Runnable doUpdate=new Runnable() {
				public void run() {
					try {
						doc.insertString(doc.getLength(),fullmessage, MessageText.getStyle(sty));
				        // Setting the value to the pane's full height pushes the view to the
				        // bottom, since the scroll bar clamps values past its maximum.
				        MessageScroller.getVerticalScrollBar().setValue(MessageText.getHeight());
				        log.debug("Message '"+mes+"' has been fully received by client");
					}
					catch (Exception e) {
						log.warn("Malfunction adding message to the client message panel"+MSConstants.newline + e);	
					}
				}
			};
			SwingUtilities.invokeLater(doUpdate);
			
		} catch (Exception e) {
			log.warn("Malfunction when adding a message to the client message panel"+MSConstants.newline + e);	
		}
	}

	public void clearText() {
		Runnable doUpdate=new Runnable() {
			public void run() {
				MessageText.setText("");
			}
		};
		SwingUtilities.invokeLater(doUpdate);
	}
	
	public void processAdminMessage(String message) {
		this.addMessage("Experimenter: " + message,"admin");
	}
	
	/**
	 * A message whose source partner number matches this client's own is shown in the grey "self"
	 * style, any other in "partner"; the sender label comes from processIdentifier.
	 */
	public void processMessage(ChatMessage cmes) {
		messageReceivedAction();
		String style;
		
		int source=cmes.getSourcePartnerNum();
		
		style="partner";
		if (source==cgui.getPartnerNum()) {
			style="self";
		}
		
		String text=cmes.getMessage();
		this.addMessage(processIdentifier(source, cmes.getSourcePlayerNum())+": "+text,style);
	}
	
	/**
	 * Example: identifier "Group %partnerPlusOne%, Subject %subject%" with source 0 and player 3
	 * gives "Group 1, Subject 4". With "Me/Partner", messages from this client's own partner
	 * number get "Me" and all others "Partner". Any exception, such as a null identifier, falls
	 * back to "Subject " plus the source number.
	 */
	public String processIdentifier(int source, int player) {
		try {
			String str;
			int location = identifier.indexOf('/');
			
			if(location < 0) {
				str = identifier.replaceAll("%partner%", ""+source);
				str = str.replaceAll("%partnerPlusOne%", ""+(source+1));
				str = str.replaceAll("%client%", ""+player);
				str = str.replaceAll("%subject%", ""+(player+1));
				
				return str;
			}
			
			//otherwise we'll have to pick the right side of the /
			if(source == cgui.getPartnerNum())
				return identifier.substring(0, location);
			else
				return identifier.substring(location+1);
			
		} catch (Exception e) {
			log.warn("Error processing chat identifier, returning default identifier 'Subject'");
			return new String("Subject " + source);
		}
	}

	public String getText() {
		return MessageText.getText();
	}

	/**
	 * Removes the input row and retitles the panel on the event thread; the flag is checked there,
	 * so a call when chat is already off does nothing.
	 */
	public void disableChatting() {
		Runnable doUpdate=new Runnable() {
			public void run() {
				if(chatEnabled) {
					chatEnabled = false;
					TitleLabel.setText("Received Messages");
					ClientMessagePanel.this.remove(BottomPanel);
					ClientMessagePanel.this.revalidate();
				}
			}
		};
		SwingUtilities.invokeLater(doUpdate);            
	}

	/**
	 * Acts only when chat is off, with a null identifier becoming "Subject"; the flag is set at
	 * once, so a second call is ignored even before the queued update has added the row.
	 */
	public void enableChatting(String identifier) {
		if(!chatEnabled) {
			if(identifier != null)
				this.identifier=identifier;
			else
				this.identifier = "Subject";
			
			chatEnabled = true;
			Runnable doUpdate=new Runnable() {
				public void run() {
					TitleLabel.setText("Messaging");
					ClientMessagePanel.this.add(BottomPanel);
					ClientMessagePanel.this.revalidate();
				}
			};
			SwingUtilities.invokeLater(doUpdate);  
		}
	}
	
	/**
	 * Builds the list with a leading blank entry and queues two updates: the first fills the
	 * bottom row with a new combo box and the send button, the second selects the blank entry. The
	 * second relies on optionList from the first, which holds because invokeLater runs tasks in
	 * posting order. optionChat is set right away, before the new row is on screen.
	 */
	public void enableOptionChat(String[] cOptions) {
		this.chatOptions = new Vector();
		this.chatOptions.add(" ");
		
		if(cOptions != null) {
			for(int i=0;i<cOptions.length;i++)
				chatOptions.add(cOptions[i]);
		}
		
		Runnable doUpdate = new Runnable() {
			public void run() {
				optionList = new JComboBox(ClientMessagePanel.this.chatOptions);
				
				BottomPanel.removeAll();
				BottomPanel.add(optionList);
				
				SendButton.setEnabled(false);
				
				BottomPanel.add(SendButton);
				
				optionList.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						JComboBox vlist = (JComboBox) evt.getSource();
						
						String selected = (String) vlist.getSelectedItem();

						
						// A blank choice turns the button off; a real choice turns it on only
						// while option chat is on.
						if(selected.trim().length() == 0) {
							SendButton.setEnabled(false);
							
						} else {
							if(optionChat)
								SendButton.setEnabled(true);
						}
					}
				});
			}
		};
		
		Runnable resetBox = new Runnable() {
			public void run() {
				optionList.setSelectedIndex(0);
				SendButton.setEnabled(false);
			}
		};
		
		SwingUtilities.invokeLater(doUpdate);
		SwingUtilities.invokeLater(resetBox);
		optionChat = true;
	}
	
	/**
	 * Turns option sending off on the event thread, disabling the button and resetting the list to
	 * its blank entry, but leaves the combo box in the row.
	 */
	public void disableOptionChatting() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				if(optionChat) {
					SendButton.setEnabled(false);
					
					optionChat = false;
					//reset combo box
					if(optionList!=null)
						optionList.setSelectedIndex(0);
				}
			}
		};
		
		SwingUtilities.invokeLater(doUpdate);
	}
	
	/**
	 * Turns option sending back on without rebuilding the row and resets the list to its blank
	 * entry.
	 */
	public void enableOptionChatting() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				optionChat = true;
				if(optionList!=null)
					optionList.setSelectedIndex(0);
			}
		};
		
		SwingUtilities.invokeLater(doUpdate);
	}
	
	public boolean isOptionChattingEnabled() {
		return optionChat;
	}
	
	/**
	 * Swaps the combo box back for the text field and re-enables the button, but only if option
	 * chat is on at the time of the call; the flag is cleared right away, before the queued swap
	 * runs.
	 */
	public void enableFreeFormChat() {
		Runnable doUpdate = new Runnable() {
			public void run() {
				BottomPanel.removeAll();
				BottomPanel.add(InputText);
				SendButton.setEnabled(true);
				BottomPanel.add(SendButton);
			}
		};
		
		if(optionChat)
			SwingUtilities.invokeLater(doUpdate);
		
		optionChat = false;
	}
	
	public void enableChatting() {
		enableChatting(null);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public JButton getSendButton() {
		return SendButton;
	}

	public JTextPane getMessageText() {
		return MessageText;
	}
	
	public JTextField getInputText()
	{
		return InputText;
	}
	
	/*
	 * validateMessage should be overridden if certain grammar is necessary for specific messages.
	 */
	public boolean validateMessage(String mes) {
		// Default accepts every message; sendMessage calls it with the trimmed text before the
		// blank check.
		return true;
	}

}
