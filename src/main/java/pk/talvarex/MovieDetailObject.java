/*
 * Holds one movie's id, name, rating, cast, picture path and its list of per-theater timings, all
 * set through the setters from the constructor.
 */
package pk.talvarex;

import java.util.ArrayList;

public class MovieDetailObject {
	private String id, name, avg_Rating, cast, pic_path;
	private ArrayList<MovieTimingDetails> movie_timing;

	public MovieDetailObject(String mvId, String nameOfMovie, String avgRating, String castOfMove, String pic_path,
			     ArrayList<MovieTimingDetails> movieTimings) {
		       setID(mvId);
		       setName(nameOfMovie);
		       setAverageRating(avgRating);
		       setCast(castOfMove);
		       setPicturePath(pic_path);
		       setMovieTimings(movieTimings);
	}

	
		// Getters

		public String getID() {
			return id;
		}


		public String getCast() {
			return cast;
		}

		public String getName() {
			return name;
		}
		
		/**
		 * Parses the stored text on each call, so "4.5" gives 4.5f; an empty rating, as left by
		 * initialize, throws NumberFormatException, and a null one NullPointerException.
		 */
		public float getAvgRating() {
			return Float.valueOf(avg_Rating);
		}
		
		public String getPicture() {
			return pic_path;
		}
		
		/**
		 * Returns the stored list itself, so changes made by callers show in this object.
		 */
		public ArrayList<MovieTimingDetails> getMovieTiming() {
			return movie_timing;
		}


		
	
//Initialize Function

	
	public void initialize() {
			// Leaves the picture path and timing list unchanged.
			id = "";
			name = "";
			avg_Rating = "";
			cast = "";
		
		
}
	
	// Setters
	
	// Average Rating of movie 
	public void setAverageRating(String average) {
		this.avg_Rating = average;
	}

	// ID of movie

	public void setID(String movieId) {
		this.id = movieId;
	}	

	// Name of movie

	public void setName(String nameOfMovie) {
		this.name = nameOfMovie;
	}

	// Cast of Movie

	public void setCast(String castOfMovie) {
		this.cast = castOfMovie;
	}
	
	//picture
	public void setPicturePath(String pic_path) {
		this.pic_path = pic_path;
	}

	//timing
	public void setMovieTimings (ArrayList<MovieTimingDetails> movie_timing) {
		this.movie_timing = movie_timing;
	}
}
