/*
 * Collects a note from the user. Tapping the complete view returns the text as the "note" extra
 * with RESULT_OK when it is at most 200 characters long; longer text shows a toast and keeps the
 * screen open.
 */
package com.beldevo.client.uxiang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.client.uxiang.R;
import com.beldevo.client.uxiang.activities.common.BaseActivity;

public class NoteActivity extends BaseActivity{
	private TextView note_complete;
	private EditText edt_note;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnote);
		note_complete=(TextView)findViewById(R.id.note_complete);
		edt_note=(EditText)findViewById(R.id.edt_note);
		note_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edt_note.getText().toString().length()<=200){
					// setResult only hands back the extras to the caller; the target class in this
					// intent starts nothing.
					Intent i=new Intent(NoteActivity.this,OrderCheckActivity.class);
					i.putExtra("note",edt_note.getText().toString());
					setResult(RESULT_OK,i);
					finish();
				}else{
					toastShort("您输入的字超出100个字啦");
				}
			}
		});
	}
	}
