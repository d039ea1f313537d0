/*
 * Pairs a hidden Spinner with a button for one level of province, city or district choice. init
 * loads the area names into the Spinner, show opens a single-choice dialog with the button's
 * current text preselected, and a pick writes the area's name and id onto the button. The Spinner
 * holds only the current position; selected records whether that position is a real choice, and
 * the subclass's handleOnItemSelected runs only when a pick differs from it. init must run before
 * show.
 */
package com.beldevo.client.uxiang.androidext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldevo.client.uxiang.biz.AddressDO;

import java.util.List;

/**
 * 省市区选择的包装：地区列表放在隐藏的 Spinner 里，点击按钮时弹出单选列表，
 * 选中后把地区名称写到按钮上、地区 id 放进按钮的 tag，再交给子类处理（重置下级地区）。
 * 自己弹出列表，不靠 Spinner 的 onItemSelected：那个回调在第一次布局时会自动触发一次，
 * 而且再点当前选中项时不会触发。
 */
public abstract class PackagingSpinner {

    private Spinner spinner;
    private List<AddressDO> list;
    private Context context;
    private TextView btn;
    /** 1 省, 2 市, 3 区 */
    private int level;
    private String[] names;
    /** Spinner 的当前项是否有效（与按钮文字一致，或用户已选择） */
    private boolean selected;

    public PackagingSpinner(Spinner spinner, List<AddressDO> list, Context context, TextView btn) {
        this.spinner = spinner;
        this.list = list;
        this.context = context;
        this.btn = btn;
    }

    /**
     * 把地区名称绑定到 Spinner
     */
    public void init() {
        // names mirrors list by index, so a dialog position is also a list position.
        names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getUserName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A fresh adapter starts at position 0, which is not yet a real choice, so selected is
        // reset.
        selected = false;
    }

    /**
     * 弹出选择列表，与 currentText 同名的一项预先选中
     */
    public void show(String currentText) {
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(currentText)) {
                checked = i;
                break;
            }
        }
        // When currentText matches no name, nothing is preselected and selected keeps its value.
        if (checked >= 0) {
            spinner.setSelection(checked);
            selected = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (spinner.getPrompt() != null) {
            builder.setTitle(spinner.getPrompt());
        }
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onItemSelected(which);
            }
        });
        builder.show();
    }

    private void onItemSelected(int position) {
        // For example, with selected true and the Spinner on 2, picking 2 again rewrites the
        // button but skips handleOnItemSelected; picking 3, or any pick while selected is false,
        // calls it.
        boolean changed = !selected || spinner.getSelectedItemPosition() != position;
        spinner.setSelection(position);
        selected = true;
        AddressDO addressDO = list.get(position);
        btn.setText(addressDO.getUserName());
        // The tag holds the area id for callers that read the button.
        btn.setTag(addressDO.getId());
        if (changed) {
            handleOnItemSelected();
        }
    }

    /**
     * 当前选中的地区，没有选中时为 null
     */
    public AddressDO getAddressDO() {
        if (!selected) {
            return null;
        }
        int position = spinner.getSelectedItemPosition();
        // Returns null for a position outside the list instead of indexing it.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 用户选了另一项之后调用
     */
    public abstract void handleOnItemSelected();
}
