/*
 * Lists the files in the export folder, newest first. loadMovies rebuilds the shared movies list
 * from disk, then refreshes the adapter and the empty text. It runs once from initViews and again
 * after each confirmed, successful delete. The adapter binds each File to a thumbnail, name and
 * modification time, plus open, share and delete actions.
 */
package com.dorteto.shouhui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * My movies: the works saved to the export folder, newest first. A tap plays one, the share
 * button shares it, a long press deletes it.
 */
public class MovieActivity extends BaseActivity {

    /**
     * The adapter's backing list. Only loadMovies changes it, and always follows with
     * notifyDataSetChanged.
     */
    private final List<File> movies = new ArrayList<>();
    private MovieAdapter adapter;
    private TextView emptyText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MovieActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
    }

    @Override
    protected void initViews() {
        setTitleBar("我的作品", true);
        emptyText = findViewById(R.id.emptyText);
        RecyclerView recyclerView = findViewById(R.id.movieRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MovieAdapter();
        recyclerView.setAdapter(adapter);
        loadMovies();
    }

    private void loadMovies() {
        movies.clear();
        // An empty file name gives the export folder itself
        File[] files = new File(FileManager.get().getOutVideoPath("")).listFiles(File::isFile);
        // listFiles returns null when the folder is missing or can't be read, which leaves the
        // list empty and shows the empty text.
        if (files != null) {
            movies.addAll(Arrays.asList(files));
        }
        // Sorted by lastModified, descending: files stamped 200 and 100 appear as 200, then 100.
        Collections.sort(movies, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(movies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(File file) {
        new PromptDialog(activity, "删除作品“" + file.getName() + "”？", (dialog, confirm) -> {
            dialog.dismiss();
            // The list is reloaded only if the user confirmed and the delete succeeded; a failed
            // delete leaves it unchanged without a message.
            if (confirm && file.delete()) {
                loadMovies();
            }
        }).show();
    }

    private class MovieAdapter extends RecyclerView.Adapter<MovieHolder> {

        @NonNull
        @Override
        public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MovieHolder(LayoutInflater.from(activity).inflate(R.layout.item_movie, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
            File file = movies.get(position);
            // Glide decodes the thumbnail from the file itself.
            Glide.with(activity).load(file).into(holder.thumbImage);
            holder.nameText.setText(file.getName());
            // The modification time is shown in local time as year-month-day and 24-hour
            // hour:minute.
            holder.timeText.setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
            // Listeners are set again on every bind because holders are recycled, so each row acts
            // on the file it currently shows.
            holder.itemView.setOnClickListener(v -> ShareUtils.open(activity, file.getPath()));
            holder.shareText.setOnClickListener(v -> ShareUtils.share(activity, file.getPath()));
            holder.itemView.setOnLongClickListener(v -> {
                confirmDelete(file);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }
    }

    /**
     * Caches the four view lookups so binding doesn't repeat findViewById.
     */
    private static class MovieHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;
        TextView timeText;
        TextView shareText;

        MovieHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumbImage);
            nameText = itemView.findViewById(R.id.nameText);
            timeText = itemView.findViewById(R.id.timeText);
            shareText = itemView.findViewById(R.id.shareText);
        }
    }
}
