/*
 * Builds a checkpoint page at run time inside a RelativeLayout from an XML description string.
 * build adds the title and then parses the description with SAX. Each time a text, picture, quiz,
 * source or video element closes, the nested handler calls back into the owner, which inflates one
 * view and stacks it below the previous one using consecutive view ids. Picture downloads finish
 * later and come back through onImageDownloaded with the image's index in the images list. The
 * back button is added after the parse, even when a parse error was caught.
 */
package com.lannonia.streetview.viewpageractivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonia.streetview.R;
import com.lannonia.streetview.gae.PictureDownloader;
import com.lannonia.streetview.view.ImageAndProgressView;
import com.lannonia.streetview.view.QuizView;
import com.lannonia.streetview.view.SourcesView;
import com.lannonia.streetview.view.YouTubeButtonView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CpDynamicXml implements OnImageDownloadCompleted {

  /**
   * Collects element text and the fields of the item being read, and passes a finished item to the
   * owner when its closing tag arrives; reset then clears those fields so one item's values do not
   * carry into the next.
   */
  static class DescriptionHandler extends DefaultHandler {

    String author, title, license;
    String postText = "";
    String attribution = "";
    String text, source = "";

    List<String> choices = new ArrayList<String>();
    String answer;
    String question;

    boolean inCc = false, inQuiz = false, inCaption = false;
    final CpDynamicXml owner;

    DescriptionHandler(CpDynamicXml owner) {
      super();
      this.owner = owner;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      // Text restarts on every opening tag, so an element's text is whatever characters arrived
      // since the most recent opening tag.
      text = new String();

      // A namespace-aware parser fills localName; otherwise it is empty and the qualified name is
      // used.
      if (!localName.equalsIgnoreCase("")) {
        qName = localName;
      }
      if (qName.equalsIgnoreCase("cc")) {
        inCc = true;
      }
      if (qName.equalsIgnoreCase("quiz")) {
        inQuiz = true;
      }
    }

    public void characters(char ch[], int start, int length) throws SAXException {
      // SAX may deliver one element's text in several chunks, so they are joined.
      text = text + new String(ch, start, length);
    }

    private void reset() {
      author = "";
      title = "";
      license = null;
      postText = "";
      attribution = "";
      source = "";
      question = "";
      choices = new ArrayList<String>();
      answer = "";
      inQuiz = false;
      inCaption = false;
    }

    /**
     * Closing tags drive all output: source, quiz, picture and video emit an item from fields
     * their children set, then reset. A picture that closes inside a quiz emits nothing, so its
     * src and attribution stay for the quiz's own image.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (!localName.equalsIgnoreCase("")) {
        qName = localName;
      }
      if (qName.equalsIgnoreCase("text")) {
        owner.addText(text, inCaption);
      } else if (qName.equalsIgnoreCase("src")) {
        source = text;
      } else if (qName.equalsIgnoreCase("attribute") || qName.equals("attribution")) {
        // Inside a cc block this text is ignored, because closing cc builds the attribution from
        // author, title and license; the flag is cleared at the first such element.
        if (!inCc) {
          attribution = text;
        }
        inCc = false;
      } else if (qName.equalsIgnoreCase("source")) {
        owner.addSources(text);
        reset();
      } else if (qName.equalsIgnoreCase("quiz")) {
        owner.addQuiz(question, choices, answer, source, attribution, postText);
        reset();
      } else if (qName.equalsIgnoreCase("picture") && !inQuiz) {
        owner.addPicture(source, attribution);
        reset();
      } else if (qName.equalsIgnoreCase("choice")) {
        choices.add(text);
      } else if (qName.equalsIgnoreCase("posttext")) {
        postText = text;
      } else if (qName.equalsIgnoreCase("answer")) {
        answer = text;
      } else if (qName.equalsIgnoreCase("question")) {
        question = text;
      } else if (qName.equalsIgnoreCase("author")) {
        author = text;
      } else if (qName.equalsIgnoreCase("title")) {
        title = text;
      } else if (qName.equalsIgnoreCase("license")) {
        license = text;
      } else if (qName.equalsIgnoreCase("cc")) {
        attribution = owner.buildAttribution(author, title, license);
      } else if (qName.equalsIgnoreCase("video")) {
        owner.addVideo(text);
        reset();
      } else if (qName.equalsIgnoreCase("c")) {
        // After a c element closes, text elements are centred until the next reset.
        inCaption = true;
      }
    }
  }

  protected Context context = null;
  protected RelativeLayout layout;
  private String name;
  private String description;

  private SourcesView sources = null;
  /**
   * Ids are handed out in order starting at 1; addToLayout relies on each new view's id being one
   * more than that of the view above it.
   */
  protected int nextViewId = 1;
  /**
   * A view's position in this list is the index given to the downloader and returned in
   * onImageDownloaded.
   */
  private List<ImageAndProgressView> images = new ArrayList<ImageAndProgressView>();

  public CpDynamicXml(RelativeLayout layout, String name, String description, Context context) {
    this.layout = layout;
    this.context = context;
    this.name = name;
    this.description = description;
  }

  public void build(android.view.View.OnClickListener listener) {

    if (name != null) {
      setTitle(name);
    }
    DescriptionHandler handler = new DescriptionHandler(this);

    try {
      // A default factory is not namespace aware, which is why the handler falls back to qName.
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      // Example of the replacements below: "Fish & chips&nbsp;&amp; peas" becomes "Fish and
      // chips&amp; peas", since &amp; matches the kept entities.
      if (description != null) {
        Log.i(getClass().getName(), "Generating checkpoint with description: " + description);
        // &nbsp; is not a predefined XML entity and a bare & is not well-formed XML. Either one
        // would stop the parse. The predefined entities and character references stay.
        sp.parse(new ByteArrayInputStream(description.replace("&nbsp;", "")
            .replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "and")
            .getBytes()), handler);
      }
    } catch (ParserConfigurationException e) {
      // A parse error is only logged; views already added for earlier items stay on the page, and
      // build goes on to add the button.
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    View button_view = inflateAndAdd(R.layout.more_walks_button_item, true);
    Button button = (Button) button_view.findViewById(R.id.more_walks_button);
    button.setOnClickListener(listener);
    button.setText("Back to Map");
  }

  @Override
  public void onImageDownloaded(Bitmap bitmap, int index) {
    // A null bitmap puts the view in its no-picture state instead of leaving it loading.
    if (bitmap == null) {
      images.get(index).showNoPicture();
    } else {
      images.get(index).setImageBitmap(bitmap);
      images.get(index).showImage();
    }
  }

  protected void downloadPicture(Context context, String path) {
    int width = context.getResources().getDisplayMetrics().widthPixels;
    PictureDownloader d = new PictureDownloader(this, this.context);
    // The index is images.size() - 1, the slot addPicture has just filled, so this must run right
    // after the view is added; the third picture gets index 2.
    d.download(path, width, images.size() - 1);
  }

  protected View inflateAndAdd(int layoutId, boolean center) {
    View v = inflateWithNextId(context, layoutId);
    addToLayout(v, layout, center);
    return v;
  }

  protected View inflateWithNextId(Context parentContext, int layoutId) {
    LayoutInflater li =
        (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = li.inflate(layoutId, null);
    view.setId(nextViewId++);
    return view;
  }

  protected void addToLayout(View view, RelativeLayout layout, boolean center) {
    RelativeLayout.LayoutParams rl_params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Id 1 is the first view and has nothing above it; every other view goes below the view whose
    // id is one less, so view 4 sits below view 3. This holds only while every view here comes
    // from inflateWithNextId.
    if (view.getId() != 1) {
      rl_params.addRule(RelativeLayout.BELOW, view.getId() - 1);
    }
    if (center) {
      rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    rl_params.topMargin = 20;
    layout.addView(view, rl_params);
  }

  private void addText(String text, boolean bold) {
    View v = this.inflateAndAdd(R.layout.cp_text, false);
    TextView tv = (TextView) v.findViewById(R.id.walk_desc_text);
    tv.setText(text);
    Linkify.addLinks(tv, Linkify.ALL);
    if (bold) {
      // Caption text is centred.
      tv.setGravity(Gravity.CENTER);
    }
  }

  /**
   * Add a picture with its attribution text (ImageAndProgressView is a custom view) and download
   * the image into it.
   */
  private void addPicture(String url, String attribution) {
    View view = this.inflateAndAdd(R.layout.cp_picture, false);
    ImageAndProgressView imageView =
        (ImageAndProgressView) view.findViewById(R.id.image_and_progress);
    imageView.setAttributeText(attribution);
    // Added before the download starts, since downloadPicture derives the index from the list
    // size.
    images.add(imageView);

    /*
     * Download the picture from URL unless the third picture quality entry is selected; in that
     * case don't download the picture, just hide it.
     */
    if (picturesEnabled()) {
      downloadPicture(this.context, url);
    } else {
      imageView.hideAll();
    }
  }

  private boolean picturesEnabled() {
    String[] entries = context.getResources().getStringArray(R.array.pic_quality_entries);
    String no_pictures_quality = entries[2];
    String currently_selected_quality = getPictureQuality();
    return !currently_selected_quality.equals(no_pictures_quality);
  }

  private String getPictureQuality() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    String[] entries = context.getResources().getStringArray(R.array.pic_quality_entries);
    // With no stored choice the first entry is the default, so pictures stay enabled.
    String selected =
        pref.getString(context.getString(R.string.pic_quality_key), entries[0]);
    return selected;
  }

  final void addQuiz(String question, List<String> choices, String answer, String image_path,
      String attribution, String postquiztxt) {
    // A quiz needs exactly three choices; any other count is logged, the quiz is skipped, and the
    // handler still resets.
    if (choices.size() != 3 || question == null || answer == null) {
      Log.e(getClass().getName(), "Error adding quiz... invalid params loaded from xml!");
    } else {
      View view = this.inflateAndAdd(R.layout.cp_quiz, false);
      QuizView quiz = (QuizView) view.findViewById(R.id.quiz);
      // The quiz image is not added to images; its path and the current quality setting are handed
      // to QuizView instead.
      quiz.showQuestion(question, choices.toArray(new String[0]), answer, image_path,
          getPictureQuality(), attribution, postquiztxt);
    }
  }

  private void setTitle(String title) {
    View view = this.inflateAndAdd(R.layout.cp_title, true);
    TextView text_view = (TextView) view;
    text_view.setText(title + " ");
  }

  /**
   * Add a source link, creating the sources view on first use.
   */
  final void addSources(String sourceUrl) {
    // All source links share one SourcesView, placed where the first source element appears.
    if (sources == null) {
      View v = this.inflateAndAdd(R.layout.cp_sources, false);
      sources = (SourcesView) v.findViewById(R.id.walk_sources);
    }
    sources.addSourceLink(sourceUrl);
  }

  final void addVideo(String url) {
    // The cast requires the root of the cp_video layout to be the button view itself.
    YouTubeButtonView youTubeButtonView =
        (YouTubeButtonView) this.inflateAndAdd(R.layout.cp_video, true);
    youTubeButtonView.setYoutubeUrl(url);
  }

  /**
   * Only the license codes "nd" and "sa" change the ending and link; any other code, or null,
   * keeps plain Attribution. The result reads title, "by", author, then the license name and its
   * link.
   */
  private String buildAttribution(String author, String title, String license) {
    String ending = "Attribution";
    String link = "http://creativecommons.org/licenses/by/2.0/deed.en";

    /* Default license is attribution so we don't change anything here */
    if (license != null) {
      if (license.equals("nd")) {
        ending += "-NonDerivs";
        link = "http://creativecommons.org/licenses/by-nd/2.0/deed.en";
      } else if (license.equals("sa")) {
        ending += "-ShareAlike";
        link = "http://creativecommons.org/licenses/by-sa/2.0/deed.en";
      }
    }

    String attribution =
        "Flickr photo: " + title + " by " + author + ", used under a Creative Commons " + ending
            + " license: " + link;
    return attribution;
  }
}
