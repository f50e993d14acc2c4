/*
 * Binds employee rows into the shared RowHolder layout, with the name on top and contact, email
 * and join date below. Rows take no clicks.
 */
package com.sellaza.asset_management.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellaza.asset_management.pojo.EmployeePojo;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Context context;
    private final List<EmployeePojo> list;

    public EmployeeAdapter(Context context, List<EmployeePojo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        EmployeePojo employee = list.get(position);
        // A blank contact or email still leaves the " | " separator in the text.
        holder.bind(context, employee.getName(), employee.getContact() + " | " + employee.getEmail()
                + "\nJoined: " + employee.getJoinDate(), employee.getImagePath());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
