/*
 * A dialog that collects a project name and an optional subproject name. On OK it builds a
 * DProject backed by sprojects/<name>.spr, hands it to the owning DortavanStudio and saves it.
 * Both buttons hide the dialog first. Only OK with a non-empty name creates anything, and an
 * existing file must be confirmed before it is overwritten. setVisible clears both fields whenever
 * the dialog is shown, so each opening starts empty.
 */
package dortavan.app;

import dortavan.development.DProject;
import dortavan.development.GKeywords;
import dortavan.development.Subprojects;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 新しいプロジェクトを作成するダイアログ。
 */

public class DNewProjectWindow extends JDialog implements ActionListener {
	JButton okButton;
	JButton cancelButton;
	Font windowFont = new Font("Dialog",Font.PLAIN,16);

	JTextField projectText;
	JTextField subprojectText;
	/**
	 * The frame becomes the owner that getParent returns later, and only a DortavanStudio owner
	 * receives the new project.
	 */
	public DNewProjectWindow(Frame frame, String name, boolean modal) {
		super(frame,name,modal);

		// 窓の生成
		final JComponent panelComp = createNewProjectPane();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panelComp,"Center");

		// ボタンの生成
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout());
		// Button and label captions are looked up by resource key through
		// DortavanStudio.handleGetString.
		okButton = new JButton(DortavanStudio.handleGetString("r_option"));
		okButton.setFont(windowFont);
		okButton.addActionListener(this);
		buttonPanel.add(okButton,"South");
		cancelButton = new JButton(DortavanStudio.handleGetString("r_cancel"));
		cancelButton.setFont(windowFont);
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton,"South");
		this.getContentPane().add(buttonPanel,"South");
	}
	/**
	 * Stores the two text fields that actionPerformed and setVisible read, so it must run in the
	 * constructor before either of them is used.
	 */
	private JComponent createNewProjectPane() {

		// 項目を設定するパネルの生成
		JPanel panel = new JPanel();
		JPanel propertyPanel = new JPanel();

		panel.setLayout(new BorderLayout());
		panel.add(propertyPanel,"Center");

		// プロジェクト名
		JLabel projectLabel = new JLabel(DortavanStudio.handleGetString("r_projectname"));
		projectLabel.setFont(windowFont);
		projectText = new JTextField();
		projectText.setFont(windowFont);

		// サブプロジェクト名
		JLabel subprojectLabel = new JLabel(DortavanStudio.handleGetString("r_subprojectname"));
		subprojectLabel.setFont(windowFont);
		subprojectText = new JTextField();
		subprojectText.setFont(windowFont);

		propertyPanel.setLayout(new GridLayout(0,1));
		propertyPanel.add(projectLabel);
		propertyPanel.add(projectText);
		propertyPanel.add(subprojectLabel);
		propertyPanel.add(subprojectText);

		return panel;
	}
	public void actionPerformed(ActionEvent e) {
		// 自分自身の不要化
		if(e.getSource() == cancelButton || e.getSource() == okButton) {
			// The dialog is hidden before validation, so an empty name or a declined overwrite
			// just closes it without creating anything.
			setVisible(false);

			if(e.getSource() == okButton) {
				Container parent = getParent();

				// 新しいプロジェクトのファイル名を作る
				final String projectFilename = projectText.getText();
				final String subprojectFilename = subprojectText.getText();

				if(projectFilename.length() != 0) {
					// For example, the name "demo" gives sprojects/demo.spr, resolved against the
					// working directory.
					File projectFile = new File("sprojects" + File.separator + projectFilename + ".spr");

					if(projectFile.exists() == true) {
						// Any answer other than Yes, including closing the prompt, abandons
						// creation.
						if(JOptionPane.showConfirmDialog(parent,DortavanStudio.handleGetString("r_projectname") + projectFilename + DortavanStudio.handleGetString("r_existence") + "\n" + DortavanStudio.handleGetString("r_overwrite?"), DortavanStudio.handleGetString("r_projectfile"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							return;
						}
					}

					DProject project = new DProject(projectFilename,projectFile);
					// With subproject "sub" the resources become {"demo","sub"} together with a
					// Subprojects for "sub"; an empty subproject field gives a single resource.
					if(subprojectFilename != null && subprojectFilename.length() > 0) {
						project.setResource(new String[]{projectFilename,subprojectFilename});
						project.setSubprojects(new Subprojects(subprojectFilename));
					} else {
						project.setResource(projectFilename);
					}
					// Defaults for a new project: a fixed keyword list, an empty sheet directory
					// and an empty server context with 0.
					project.setGKeywords(new GKeywords("GRP,GV,G"));
					project.setSheetDirectory("");
					project.setServerContext("",0);
					project.setName(projectFilename);

					// 親に設定する
					if(parent instanceof DortavanStudio && parent != null) {
						((DortavanStudio)parent).setProject(project);
						// The project is saved only after it has been handed to the owner; with
						// any other owner type it is dropped unsaved.
						project.save();
					}
				}
			}
		}
	}
	public void setVisible(boolean visible) {
		if(visible) {
			// The fields are cleared only when the dialog is shown, because actionPerformed hides
			// it first and reads the text afterwards.
			projectText.setText("");
			subprojectText.setText("");
		}
		super.setVisible(visible);
	}
}
