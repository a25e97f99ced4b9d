package com.ralrorel.acronistrueimage.start.cloud;

import android.text.TextUtils;
import android.widget.EditText;

import com.ralrorel.abc.R;
import com.ralrorel.utils.AppHelper;

/**
 * The sign-in forms' field checks: each passes its field or shows on it why not and moves the
 * focus to it. A form checks its fields in order and stops at the first wrong one.
 */
public final class FieldCheck
{
    private FieldCheck()
    {
    }

    static boolean email(EditText edit, String email)
    {
        return AppHelper.isValidEmail(email) || refuse(edit, R.string.accounts_email_not_valid);
    }

    static boolean password(EditText edit, String password)
    {
        return !TextUtils.isEmpty(password) || refuse(edit, R.string.accounts_password_empty);
    }

    public static boolean filled(EditText edit)
    {
        return !TextUtils.isEmpty(edit.getText().toString().trim()) || refuse(edit, R.string.accounts_field_required);
    }

    private static boolean refuse(EditText edit, int message)
    {
        edit.setError(edit.getContext().getString(message));
        edit.requestFocus();
        return false;
    }
}
