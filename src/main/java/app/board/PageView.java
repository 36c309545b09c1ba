package app.board;

import app.board.ExportPageDialog;
import app.board.ImportPageDialog;
import app.board.events.PageLinkEvent;
import app.main.MainWindow;
import app.core.config.ActionDefaults;
import app.core.actions.base.ActionBase;
import app.core.actions.ActionUtils;
import app.core.actions.AlertDialog;
import app.core.actions.QuestionDialog;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceConnectionType;
import app.core.connection.MobileConnection;
import app.core.device.connection.events.DeviceResolutionEvent;
import app.core.device.PageUpdateThread;
import app.core.editor.BrightnessSlider;
import app.core.launcher.ActionContext;
import app.core.launcher.ButtonList;
import app.core.launcher.Page;
import app.core.launcher.SelectionEntry;
import app.core.events.ProgressDoneEvent;
import app.core.events.ProgressEvent;
import app.core.logging.Logger;
import app.core.pages.OptionsListener;
import app.core.pages.PageActionListener;
import app.core.pages.PageLimits;
import app.core.pages.PageManager;
import app.core.pages.dialogs.AddPageDialog;
import app.core.pages.dialogs.MovePageDialog;
import app.core.pages.dialogs.MovePageListener;
import app.core.pages.dialogs.PageCreateListener;
import app.core.pages.dialogs.RemoveFolderDialog;
import app.core.pages.dialogs.RemoveFolderListener;
import app.core.templates.events.AddTemplateEvent;
import app.core.utilities.Pref;
import app.core.loading.LoadingIndicator;
import app.desktop.ColorUtils;
import app.desktop.EventBusHolder;
import app.desktop.ImageLoader;
import app.desktop.StringUtils;
import app.frames.Messages;
import app.upgrade.ActionNotifier;
import app.upgrade.UpgradeDialog;
import app.upgrade.UpgradeGroup;
import app.upgrade.UpgradeRequest;
import app.upgrade.UpgradeRequestFactory;
import app.upgrade.events.UpgradeSettingsEvent;
import app.events.bus.ButtonActivation;
import app.events.bus.EventBus;

import com.google.common.eventbus.Subscribe;
import com.google.common.io.Files;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONObject;

public class PageView extends StackPane {

   MainWindow host;
   
   private PageSource pageListener;
   private PlugAndPlayPanel upgradeView;
   BoardGridPane pageStore;

   private StackPane container;
   PageLimits pageBar;
   private PageSidebar toolbar;
   private AtomicBoolean busy = new AtomicBoolean(false);
   private AtomicBoolean updating= new AtomicBoolean(false);
   private UpgradeGroup currentUpgrade;
   
   
   Page currentPage;
  
   
	public PageView(MainWindow app, BoardGridPane pageStore) {

      this.host = app;
      this.pageStore = pageStore;
      
      EventBusHolder.getBus().register(this);
 
      VBox box = new VBox();
      
      container = new StackPane();

      pageBar = new PageLimits(
    		  //Listen to interactions...
    		  new PageActionListener() {
				
				@Override
				public void onShowMenu() {
					
               ContextMenu menu = buildContextMenu();

               // This centres the menu horizontally against the page bar. The fixed offsets are
               // relative to the main stage's position.
               double offset = ((PageView.this.getWidth() - pageBar.getWidth()) * 0.5);
                    
               
               menu.show(host, MainWindow.mainStage.getX() + 402 + offset, MainWindow.mainStage.getY() + 138);
                    
				}
				
				@Override
				public void onRemovePage() {
               
               // The default page can never be removed. The check matches on the end of the bar's
               // path.
               if (pageBar.getPath().endsWith(ActionDefaults.DEFAULT_PAGE + ".tml")) {
                  //This is a default page. Cannot remove.
                  AlertDialog.showError(MainWindow.mainStage, Messages.get("MainFrame.Message_cannot_remove_default_page"));
                  return;
               }

                     PageView.this.deletePage(pageBar.getPath());
				
				}

				@Override
				public void onAddPage() {
               
               double mainX = MainWindow.mainStage.getX();
               double mainY = MainWindow.mainStage.getY();
               
               double offset = ((PageView.this.getWidth() - pageBar.getWidth()) * 0.5);
               
               double newX = mainX + 210 + offset;
               double newY = mainY + 138;
                    
               AddPageDialog dialog = new AddPageDialog(300, 450, new PageCreateListener() {

						@Override
						public void onCreatePage(String pageName, String path) {
                     File file = new File(ActionDefaults.getPagesDirectory()
                     + path + File.separator + pageName + ".tml");

                     // An existing file with the same name is refused, so a create never
                     // overwrites a page.
                     if (!file.exists()) {
                           Page page = PageManager.getInstance().createPage(pageName, file);
                           
                           PageManager.getInstance().reload(page.getName());

                           loadPage(page.getName());

                           // The upgrade prompt is shown after the page has already been created
                           // and loaded, so declining it does not undo the creation.
                           if (PageLimits.getMaxPages() > 2) {

                              UpgradeRequest request = UpgradeRequestFactory.create(801);
                              String msg = Messages.get("ProUpgrade.msg_multiple_pages_needs_pro");
                              request.message = msg;

                              UpgradeDialog.show(3, request, false, false);
                           }
                           
                     } else {
                        AlertDialog.showError(MainWindow.mainStage,
                              Messages.get("MainFrame.Message_page_name_already_in_use"));
                     }
						}

						@Override
						public void onCreateFolder(String folderName, String path) {
                     File folderFile = new File(ActionDefaults.getPagesDirectory()
                              + path + File.separator
                              + folderName);

                     folderFile.mkdirs();

                     PageManager.getInstance().save();
						}
                  
				});
               
               dialog.setX(newX);
               dialog.setY(newY);
               
               dialog.initOwner(MainWindow.mainStage);
               dialog.show();
					
				}

				@Override
				public void onZoomChanged(double zoomLevel) {
					Pref.getInstance().setPageZoom(zoomLevel);
               if (pageStore != null) {
                  pageStore.setZoom(zoomLevel, currentPage);
               }	
				}	
			},
			  //Listen to option changes..
			  new OptionsListener() {

            @Override
            public void resize(int x, int y) {

					 System.out.println("Resize [width] " + x + " [height] " + y);
                pageBar.setPreviewHeight(y);
				}

            @Override
            public void onSettingChanged(String id, String value) {
               movePage(id, value);
            }

            @Override
            public void onNameChanged(String value) {
            	
            	setPageTitle(value);
            }

            @Override
            public void onGridEnabledChanged(boolean value) {

					setPageLocked(value);
            }

            @Override
            public void onComboChanged(String prefix, String value, ComboBox<String> item) {
					renamePage(value, item);
            }

            @Override
            public void onBackgroundColorChanged(Color color) {
               
               setPageBackground(color);
					 
            }

            @Override
            public void onBackgroundImageChanged(File imageFile) {
              
               setBackgroundImage(imageFile);
					
            }

            @Override
            public void onBackgroundReset() {
               
               removeBackground();
					
            }

            @Override
            public void onGridSizeChanged(int width, int height) {
            	
               // The height value from a grid-size change is what gets passed on as the page
               // opacity.
               setPageOpacity(height);
					
            }

            @Override
            public void onItemAdded(int index, int max, BrightnessSlider slider) {
               
               setScaleFromSlider(max, slider);
            }

            @Override
            public void onItemsMoved(int gridWidth, int gridHeight, BrightnessSlider widthSlider,
            		BrightnessSlider heightSlider) {
            	
               moveItems(gridWidth, gridHeight, widthSlider, heightSlider);
            }

            @Override
            public void onItemsSwapped(int gridWidth, int gridHeight, BrightnessSlider widthSlider,
            		BrightnessSlider heightSlider) {
            	
               swapItems(gridWidth, gridHeight, widthSlider, heightSlider);
					
            }

            @Override
            public void onGridVisibilityChanged(boolean enabled) {

               setGridVisibility(enabled);
					
            }

            @Override
            public void onSnapChanged(boolean enabled) {
            	setSnapToGrid(enabled);
            }
				
			}, this);

      container.getChildren().add(pageBar);

      box.getChildren().add(container);

      StackPane.setMargin(pageBar, new Insets(26, 0, 0, 0));

      getChildren().add(box);
      
      // The start page is opened on a later FX pulse, after this constructor returns and the view
      // is in place.
      Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					
					openStartPage();
				}
			});
			
	}
   
   /**
    * Priority order: the pending page from the host first, then a valid stored default page, and
    * only then the built-in default page.
    */
   final void openStartPage() {
	   String defaultPage = Pref.getInstance().getDefaultPage();

	   if (!host.pendingPage.trim().isEmpty()) {
		   host.openPage(host.pendingPage);
	   } else if (PageLimits.hasPage(defaultPage)) {
		   host.openPage(defaultPage);
	   } else {
		   host.openPage(ActionDefaults.DEFAULT_PAGE);
	   }		
   }
 
   /**
    * busy is raised for the whole load, so setters called back while the bar and listener switch
    * pages return early instead of writing into the page.
    */
   public final void loadPage(String path) {
      busy.set(true);
      LoadingIndicator.getInstance().show();
      Page page = PageManager.getInstance().getPage(path);
      if (page != null) path = page.getName();
      pageBar.setPagePath(path);
      
      // When the page is missing, currentPage keeps the previous page. The listeners, the bar and
      // pendingPage are still updated with the requested path.
      if (page == null) {
    	  Logger.getInstance().log("Pages", "Tried loading a non-existing page: " + path);
    	  
      } else {      
         currentPage = page;
      }
  
      if (pageListener != null) {
         pageListener.setPage(currentPage);
      }
      
      if (pageBar != null) {
         pageBar.setPage(currentPage);
      }
 
      
      // pendingPage is what openStartPage reopens on the next start when it is non-blank.
      host.pendingPage = path;
      
      PageManager.getInstance().saveAll();
      
      refresh(false);
      busy.set(false);

   }	
	
   final ContextMenu buildContextMenu() {

   	ContextMenu menu = new ContextMenu();
   	
  		Menu main = new Menu(Messages.get("DefaultPage.main_menu_title"));
  		
   	menu.getItems().add(main);
   	
   	CheckMenuItem item = new CheckMenuItem();
       
       item.setText(Messages.get("MainFrame.MenuItem_set_as_default_page"));
       
       item.setOnAction(new EventHandler<ActionEvent>() {
    	   
           @Override
           public void handle(ActionEvent arg0) {

           	if (item.isSelected()) {
           		
           		Pref.getInstance().setDefaultPage(currentPage.getName());
           		 
           	} else {
               Pref.getInstance().setDefaultPage(ActionDefaults.DEFAULT_PAGE);
           	}
           }
       });
       
       //Check status of default page...
       item.setSelected(Pref.getInstance().getDefaultPage().equalsIgnoreCase(currentPage.getName()));
   	
       main.getItems().add(item);
       
   	ArrayList<DeviceConnectionType> devices = ConnectionManager.getInstance().getDevices();
   	
   	if (devices.size() > 0) {

   		SeparatorMenuItem separator = new SeparatorMenuItem();
   		
   		main.getItems().add(separator);
   		
   		for (final DeviceConnectionType device : devices) {
   			
				System.err
						.println("Type? " +
							device.getType());
   			
   			//Skip devices without an id.
   			if (device.getId() == null || device.getId().isBlank())
   				continue;
				
   			CheckMenuItem deviceItem = new CheckMenuItem();
   	       
   			deviceItem.setText(device.getLabel());
   	       
   			deviceItem.setOnAction(new EventHandler<ActionEvent>() {
   	    	   
   	           @Override
   	           public void handle(ActionEvent arg0) {

   	           	if (deviceItem.isSelected()) {

   	           		device.setPageName(currentPage.getName());
   	           		
   	           	} else {
   	           		device.setPageName("");
   	           	}
   	           	
   	           	ConnectionManager.getInstance().saveDevices();
   	           }
   	       });
   	       
   	    //Check status of the page mapped to this device...
   	       
               String name = ConnectionManager.getInstance().getPageForDevice(device.getId());
               deviceItem.setSelected(name.equalsIgnoreCase(currentPage.getName()));

   	       main.getItems().add(deviceItem);

   		}
   		
   		
   	}
   
   	SeparatorMenuItem separator = new SeparatorMenuItem();	        	

	   menu.getItems().add(separator);
   	
       MenuItem move = new MenuItem();
       
       move.setText(Messages.get("MainFrame.MenuItem_move_page"));
       
       move.setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent actionEvent) {
		   	 // The main page cannot be moved. This checks the page name, whereas remove and rename
		   	 // check the bar path.
		   	 if (currentPage.getName().endsWith(ActionDefaults.DEFAULT_PAGE + ".tml")) {
		  			//This is a default page. Cannot move it out of folder.
		  			AlertDialog.showError(MainWindow.mainStage, Messages.get("message.cannot_move_main_page"));
		  			return;
		  		} 
			   
			   double mainX = MainWindow.mainStage.getX();
				 double mainY = MainWindow.mainStage.getY();
	          
	          double newX = mainX + 330;
	          double newY = mainY + 138;
		   
           MovePageDialog dialog = new MovePageDialog(300, 400,
                 new MovePageListener() {

                    @Override
                    public void onMoveTo(String newPath) {
                       
                       String old = currentPage.getName();
                       
                       // A move to the folder the page is already in is detected by rebuilding the
                       // current full name and comparing it case-insensitively.
                       if (old.equalsIgnoreCase(newPath + File.separator + StringUtils.getPageName(old) + ".tml")) {
                          Logger.getInstance().log("Pages",
                                "Moving a page to same location does not make sense. Action aborted.");
                          return;
                       }
                       
                       currentPage.setPath(newPath);

                       String current = currentPage.getName();

                       // The manager, save and reload run only if setPath actually changed the
                       // name.
                       if (!old.equalsIgnoreCase(current)) {

                          PageManager.getInstance().movePage(old, current);

                          PageManager.getInstance().save();
                          
                          if (current != null && !current.isEmpty()) {
                             loadPage(current);
                          }

                          refresh(true);
                       }

                    }
                 });
           
           dialog.setX(newX);
           dialog.setY(newY);
           
           dialog.initOwner(MainWindow.mainStage);
           dialog.show();
			}
		});
       
       menu.getItems().add(move);

       
       
       MenuItem duplicate = new MenuItem();
       
       duplicate.setText(Messages.get("MainFrame.MenuItem_duplicate_page"));

       duplicate.setOnAction(new EventHandler<ActionEvent>() {

         @Override
         public void handle(ActionEvent actionEvent) {

            duplicatePage();

         }
      });
       
       menu.getItems().add(duplicate);
        
       
       
       MenuItem rename = new MenuItem();
       
       rename.setText(Messages.get("MainFrame.MenuItem_rename_page"));

       rename.setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent actionEvent) {
		   	 if (pageBar.getPath().endsWith(ActionDefaults.DEFAULT_PAGE + ".tml")) {
		  			//This is a default page. Cannot rename it.
		  			AlertDialog.showError(MainWindow.mainStage, Messages.get("MainFrame.Message_cannot_rename_default_page"));
		  			return;
		  		} 
				   
             Page page = PageManager.getInstance().getPage(pageBar.getPath());

             if (page != null) {

                // Page.rename reports the new name asynchronously, so loadPage is pushed onto the
                // FX thread.
                Page.rename(pageBar.getPath(), pageName -> {
                     
                     Platform.runLater(new Runnable() {

								@Override
								public void run() {
									loadPage(pageName);
                        }				
                     });
                  });
             } else {
                AlertDialog.showError(MainWindow.mainStage,
                      Messages.get("Pages.msg.page_cannot_be_renamed_because_it_does_not_exist"));
             }
		  		
			}
		});
       
       menu.getItems().add(rename);
       
 	   separator = new SeparatorMenuItem();	        	
       
	   menu.getItems().add(separator);

       
       MenuItem removeFolder = new MenuItem();
       
       removeFolder.setText(Messages.get("MainFrame.MenuItem_delete_folder"));

       removeFolder.setOnAction(new EventHandler<ActionEvent>() {

         @Override
         public void handle(ActionEvent actionEvent) {



            double mainX = MainWindow.mainStage.getX();
            double mainY = MainWindow.mainStage.getY();

            double newX = mainX + 330;
            double newY = mainY + 138;

         	RemoveFolderDialog dialog = new RemoveFolderDialog(300, 400, new RemoveFolderListener() {

					@Override
					public void onRemoveFolder(String path) {
						
						// removeFolder returns false when the folder is not empty, and that case
						// is reported as an error.
						boolean result = PageManager.getInstance().removeFolder(path);
						
                     if (result) {
                        AlertDialog.show(MainWindow.mainStage, Messages.get("msg.folder_is_removed"));
                     } else {
                        AlertDialog.showError(MainWindow.mainStage, Messages.get("msg.folder_isnot_removed_is_not_empty"));
                     }
					}
         			
         		});
         	
         		dialog.setX(newX);
         		dialog.setY(newY);
         		dialog.initOwner(MainWindow.mainStage);
         		dialog.show();
         }
      });
       
       menu.getItems().add(removeFolder);

 	   separator = new SeparatorMenuItem();
 	   menu.getItems().add(separator);

       
       MenuItem export = new MenuItem();
       
       export.setText(Messages.get("MainFrame.MenuItem_export_page") + "...");

       export.setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent actionEvent) {
            
            double mainX = MainWindow.mainStage.getX();
            double mainY = MainWindow.mainStage.getY();

            double newX = mainX + 330;
            double newY = mainY + 138;

            ExportPageDialog dialog = new ExportPageDialog(pageBar.getPath());
            
            dialog.setX(newX);
            dialog.setY(newY);
            
            dialog.initOwner(MainWindow.mainStage);
            dialog.show();
		
       	}
		});
       
       menu.getItems().add(export);
       
       MenuItem importPack = new MenuItem();
       
       importPack.setText(Messages.get("MainFrame.MenuItem_import_page") + "...");

       importPack.setOnAction(new EventHandler<ActionEvent>() {

			public void handle(ActionEvent actionEvent) {
		   
            importPack();
         }
       });
       
       
       menu.getItems().add(importPack);
       
   	  separator = new SeparatorMenuItem();		        	
      
      menu.getItems().add(separator);
       
   	

   	 return menu;
   }

	
	
	protected final void duplicatePage() {

      final String path = pageBar.getPath();

      //Extract the page name from the path.
      int index = path.lastIndexOf(File.separator);

      // substring(index) keeps the leading separator, which is removed on the next line. With no
      // separator, lastIndexOf gives -1 and substring(-1) throws.
      final String oldPage = path.substring(index)
            .replace(File.separator, "")
            .replace("(main)", "MainPage")
            .replace(".tml", "");

      // The displayed name has "(main)" turned into "MainPage", so for a main page the oldPage
      // replacement at the copy step matches nothing, and the "(main)" branch builds the path
      // instead.
      TextInputDialog dialog = new TextInputDialog("Copy of " + oldPage);
      dialog.initStyle(StageStyle.UNDECORATED);

      dialog.setContentText(Messages.get("MainFrame.Message_state_new_name_of_page"));
      dialog.setHeaderText(Messages.get("MainFrame.Message_Input_specify_name_for_page"));

      dialog.getDialogPane().getStylesheets().add("dialogs.css");
      dialog.getDialogPane().setPrefWidth(500);
      dialog.getDialogPane().setMinWidth(500);
      dialog.getDialogPane().setMaxWidth(500);

      final String invalidChars = "<>:\"/\\|?*";

      dialog.getEditor().addEventFilter(KeyEvent.KEY_TYPED, event -> {

         // Typed characters matching a Windows-forbidden filename character are consumed before
         // they reach the editor. Pasted text is not filtered by this handler.
         char ch = event.getCharacter().charAt(0);
         if (invalidChars.contains(String.valueOf(ch))) {

            event.consume();
            return;
         }
      });


      Stage stg = ((Stage) dialog.getDialogPane().getScene().getWindow());
      stg.getIcons().add(ImageLoader.getInstance().loadImage("androidicon.png"));

      Point a = StringUtils.getCenteredPosition(MainWindow.mainStage, 500, 200);

      stg.setX(a.x);
      stg.setY(a.y);

      Optional<String> result = dialog.showAndWait();


      result.ifPresent(newPage -> {

         if (newPage.trim().isEmpty()) {
            AlertDialog.showError(MainWindow.mainStage, Messages.get("MainFrame.Message_you_need_to_specify_name_for_duplicate"));
            return;
         }

         if (newPage.contains("(main)")) {

            AlertDialog.showError(MainWindow.mainStage, Messages.get("MainFrame.Message_duplicate_page_name_cannot_contain_main"));
            return;
         }


         EventBusHolder.getBus().post(new ProgressEvent("Duplicating Page..."));

         // The file copy runs off the FX thread. loadPage and the progress-done event are pushed
         // back through runLater, because they touch the UI.
         Thread downloader = new Thread(() -> {

            // The old page name is replaced in the file name only; the copy stays in the page's
            // folder.
            String newFileName = path.substring(0, index) + path.substring(index).replace(oldPage, newPage);
            File copy = new File(ActionDefaults.getPagesDirectory() + newFileName);
            File orig = new File(ActionDefaults.getPagesDirectory() + path);

            // A page marked "(main)" gets that marker swapped for the new name, which overrides
            // the path built just above.
            if (path.contains("(main)")) {
               newFileName = path.replace("(main)", newPage);
               copy = new File(ActionDefaults.getPagesDirectory() + newFileName);
            }

            // If the target file already exists, nothing is written. The error dialog is shown
            // from this worker thread, not through runLater.
            if (!copy.exists()) {
               Page loader = new Page();
               int result2 = loader.loadFromFile(orig.getPath());

               // Only a load result of 1 causes the copy to be written. Any other result still
               // saves the manager and opens the new path, which may not exist.
               if (result2 == 1) {
                  loader.setTitle(newPage);
                  loader.setFileName(newFileName);

                  loader.writeFile();
                  loader.save();
               }

               PageManager.getInstance().save();

               final String pageFile = newFileName;

               Platform.runLater(new Runnable() {
	
                  @Override
                  public void run() {
                     loadPage(pageFile);
                     EventBusHolder.getBus().post(new ProgressDoneEvent());
                  }
               });

            } else {
               AlertDialog.showError(MainWindow.mainStage, Messages.get("MainFrame.Message_could_not_duplicate_page_new_name_exists"));
               Platform.runLater(new Runnable() {

                  @Override
                  public void run() {
                     EventBusHolder.getBus().post(new ProgressDoneEvent());
                  }
               });
            }

         });

         downloader.start();
      });

   }
   
   
   public final void refresh(boolean scanFolders) {

      if (currentPage == null) {
    	  return;
      }
      
      updating.set(true);
      
      VBox.setMargin(container,  new Insets(0, 0, 0, 0));
      
      currentPage.prepareRefresh();
      pageStore.refreshPage(pageBar.getSelectedIndex(), currentPage);
      
      if (pageListener != null) {
         pageListener.refresh();   
      }
      
      
      if (upgradeView != null) {         
         upgradeView.onShow();
      }
      
      if (toolbar !=null) {
         toolbar.refresh();
      }
      
      updating.set(false);

       
   }
   
  
   protected final void deletePage(final String path) {
   	
      QuestionDialog question = new QuestionDialog(
            MainWindow.mainStage, Messages.get("General_msg_question_title"),
            Messages.get("MainFrame.Message_sure_to_delete_this_page"),
            new Runnable() {

               @Override
               public void run() {

                  final File file = new File(ActionDefaults.getPagesDirectory() + path);
                  if (file.exists()) {
	                     EventBusHolder.getBus().post(new ProgressEvent("Deleting Page..."));
	
	                     // Page closing, registry removal, file deletion and the saves run on a
	                     // worker. Only the reload of the fallback page and the device removal go
	                     // back to the FX thread.
	                     Thread downloader = new Thread(() -> {
	
	                        currentPage.close();
	                        
	                        if (PageManager.getInstance().remove(path)) {
	                           PageManager.getInstance().save();
	                        }
	
	                        ConnectionManager.getInstance().updateConnectedPage(path, "");
	                        
	                        // The file is deleted after the registry entry and the connection
	                        // mapping are cleared. The result of delete is not checked.
	                        file.delete();
	                        
	                        PageManager.getInstance().save();
	
	                        String defaultPage = Pref.getInstance().getDefaultPage();
	                        
	                        // After a delete, the app falls back to the stored default page, or to
	                        // the built-in default if none is set or the deleted page was the default,
	                        // so a page is always loaded.
	                        if (defaultPage == null || defaultPage.trim().isEmpty() || defaultPage.equalsIgnoreCase(path)) {
	                           defaultPage = ActionDefaults.DEFAULT_PAGE;
	                        }
	                        
	                         final String page = defaultPage;
	                        
	                        Platform.runLater(new Runnable() {
	
	                           @Override
	                           public void run() {
	                                      
	                              loadPage(page);

	                              ConnectionManager.getInstance().removeDevice(path);
			
	                              EventBusHolder.getBus().post(new ProgressDoneEvent());
	                           }
	                        });
	                     });
	
	                     downloader.start();
                  } else {
                     PageManager.getInstance().save();
                  }

               }


            }, new Runnable() {

               @Override
               public void run() {


               }

            });

      question.showAndWait();
      
   }
   

	
   
   final void importPack() {
	   
      FileChooser fileChooser = new FileChooser();

      fileChooser.setTitle(Messages.get("MainFrame.open_file_touch_portal_pack_files"));


      //Set extension filter
      FileChooser.ExtensionFilter extFilterTPZ = new FileChooser.ExtensionFilter(Messages.get(
            "MainFrame.open_file_touch_portal_pack_files"), "*.tpz", "*.tpz2");


      fileChooser.getExtensionFilters().addAll(extFilterTPZ);

      String lastDirectory = Pref.getInstance().getLastOpenDirectory();

      // The initial directory is used only when it is non-empty and still exists.
      if (!lastDirectory.isEmpty()) {
         File path = new File(lastDirectory);
         if (path.exists()) {
            fileChooser.setInitialDirectory(path);
         }
      }

      File selected = fileChooser.showOpenDialog(host);

      if (selected != null) {

         // The parent folder of the chosen file is remembered for the next import.
         Pref.getInstance().setLastOpenDirectory(selected.getParent());

         double mainX = MainWindow.mainStage.getX();
         double mainY = MainWindow.mainStage.getY();

         double newX = mainX + 330;
         double newY = mainY + 138;

         ImportPageDialog dialog = new ImportPageDialog(selected, null);

         dialog.setX(newX);
         dialog.setY(newY);
         dialog.initOwner(MainWindow.mainStage);
         dialog.show();
      }
   }
   

   /**
    * The bar is selected even for a null path, but a page is loaded only for a non-null one.
    */
   public final void openPage(String path) {
       
       pageBar.setPagePath(path);
       
       if (path !=null) {
         loadPage(path);
       }
		   
	}

   
   
   public final void setPageListener(PageSource pageListener) {
      this.pageListener = pageListener;
   }
   

   
   public final boolean isBusy() {
      return busy .get();
   }
   
   @Subscribe
   public void onNewPageRequested(PageLinkEvent msg) {

      openPage(msg.getPageName());
   }
   
   @Subscribe
   public void onSaveGraphicsUpgradeSettingsMessage(UpgradeSettingsEvent msg) {
      
      if (currentPage == null) {       
         System.err.println("Check: currentPage is null");
      }
      
      if (currentUpgrade == null) {
         System.err.println("Check: currentUpgrade is null");
      }
      
      if (currentUpgrade != null && currentUpgrade.getSelectedOption() == null) {
         System.err.println("Check: currentOption is null");
      }
      
      if (msg.getTarget() != 2) {
         System.err.println("Check: Not fore page");
      }
      
      // A save needs all four conditions. With no active upgrade group, only the device
      // notification and the grid refresh run.
      if (currentPage != null &&
            currentUpgrade != null &&
            currentUpgrade.getSelectedOption() != null &&
            msg.getTarget() == 2) { //For page panel
         
         
         // The page keeps the state saved by the upgrade group.
         currentPage.setUpgradeValue(currentUpgrade.saveState());
         recordDefaultPage();
         
         pageStore.refreshGrid(); // Refresh the grid
         
         // While a load or refresh is in progress, the new state is kept in memory but not
         // saved.
         if (busy.get() || updating.get()) {
            return;
         }        
         currentPage.save();
         
	  } else if (currentUpgrade == null) {
	      recordDefaultPage();
	      pageStore.refreshGrid(); // Refresh the grid
	  }

   }
   
   /**
    * Notifies connected devices about the current page.
    */
   private void recordDefaultPage() {
      ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
   }
   
   public final void placeButtons(int startX, int startY, ButtonList readyList) {
      String currentPagePath = currentPage.getName();
      String activePath = ConnectionManager.getInstance().getActiveDeviceName();

      // Buttons are refreshed afterwards only when the active device's name matches this page's
      // name, compared case-insensitively.
      boolean copyButton = (activePath != null && activePath.equalsIgnoreCase(currentPagePath));
      
      ArrayList<MobileConnection> list = ConnectionManager.getInstance().getConnections();

      for (MobileConnection connection : list) {
    	  MobileConnection view = connection;
    	  
    	  // Only connections currently showing this page, matched case-insensitively, get the
    	  // button and its template.
    	  if (view.getCurrentPagePath().equalsIgnoreCase(currentPagePath)) {
    		  //Only connections showing this page are updated.   
    		  
    		  readyList.addButtonForConnection(startX, startY, currentPage.getButtonAt(startX, startY), currentPage, view);
    		  readyList.addButtonTemplate(startX, startY, currentPage);
   		  }
    	  
      }
      
      currentPage.addButtons(startX, startY, readyList);
      currentPage.save();

      refresh(true);
      
      //Refresh the buttons when the active device shows this page.
      if (copyButton && readyList.needsRefresh()) {

         currentPage.refreshButtons();
      }
         
      // Every action flagged for notification gets a type-1 button event carrying the placement
      // coordinates and the page name.
      for (ActionBase base : readyList.getActions()) {
         
         if (base.needsNotify()) {
            
            ButtonActivation event = new ButtonActivation(1);
            event.setPosition(new ActionContext(startX, startY));
            event.setPageId(currentPage.getName());
            EventBus.getInstance().dispatch(event, base.getKind());
         }
      }
   }
   
   public final void deleteSelectedButtons() {
      if (ActionUtils.runScript(Messages.get("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
         // The selected buttons are removed once the script confirmation returns true.
         for (SelectionEntry item : currentPage.getSelection()) {
            
            ActionContext context = item.position();
            System.err.println("Deleting " + context.toString());
            pageStore.removeButton(item.position());
         }
         
         currentPage.save();   
         
         // Deselection is done both before and after the refresh, because the refresh may restore
         // the selection state from the page.
         currentPage.deselectAll();
         refresh(false);
         currentPage.deselectAll();
         
         //any selected button must be unselected if button is deleted!
         
         pageStore.refreshGrid();
         currentPage.refreshButtons();
                  
      }
   }
   


   
   public final void setCurrentUpgrade(UpgradeGroup currentUpgrade) {
      this.currentUpgrade = currentUpgrade;
   }
   
   @Subscribe
   public void onAddButtonTemplateAtLocationRequestMsg(AddTemplateEvent msg)  {
      pageStore.addButtonTemplateAt(msg.getX(), msg.getY());
      refresh(false);
   }

   
   @Subscribe
   public void onMainConnectedDeviceResolutionUpdateMsg(DeviceResolutionEvent resolutionUpdateMessage) {
		
      if (pageBar != null) {
         pageBar.updateRatio(resolutionUpdateMessage.getWidth(), resolutionUpdateMessage.getHeight());
      }
		
         // The guard tests pageBar, but the call goes to pageStore.
         if (pageBar != null) {
            pageStore.setResolution(resolutionUpdateMessage.getWidth(), resolutionUpdateMessage.getHeight());
         }
		
   }
   
   public final void setGridVisibility(boolean enabled) {
		if (busy.get()) {
			return;
		}
		
		
		currentPage.setGridEnabled(enabled);
		
		// Setting the gridenabled to true needs to unset the snap
		if (enabled)
			currentPage.setSnapEnabled(false);

		currentPage.save();
		ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
		refresh(false);
		
		PageManager.getInstance().saveAll();
	}
	
	public final void setSnapToGrid(boolean enabled) {
		if (busy.get()) {
			return;
		}

		currentPage.setSnapEnabled(enabled);

		// Setting the snaptogrid to true needs to unset the gridenabled
		if (enabled)
			currentPage.setGridEnabled(false);

		currentPage.save();
		ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
		refresh(false);
		
		PageManager.getInstance().saveAll();
	}
	
	public final void moveItems(int gridWidth, int gridHeight, BrightnessSlider widthSlider,
      BrightnessSlider heightSlider) {
      if (busy.get()) {
         return;
      }

      // The upgrade prompt appears whenever the width slider is off 4 or the height is off 2, but
      // the method still goes on to apply the change afterwards.
      if ((int) widthSlider.getValue() != 4 || gridHeight != 2) {
         UpgradeRequest request = UpgradeRequestFactory.create(802);
         String msg = Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
         request.message = msg;

         UpgradeDialog.show(3, request, false, false);
      }

      // Both products are compared against 110: with a slider value of 4, a height of 30 gives 120
      // and is rejected, while 27 gives 108 and is kept.
      int lengthX = gridHeight * (int) widthSlider.getValue();
      int gridSize = gridWidth * (int) widthSlider.getValue();

      // When the product exceeds 110 the height slider is pushed back and nothing is saved, so the
      // page keeps its previous grid.
      if (lengthX > 110) {
         heightSlider.setValue(gridWidth);
         return;
      }

      if (gridSize <= 110) {
         currentPage.setGridWidth(gridHeight);
         currentPage.save();

         refresh(false);
         ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
         PageManager.getInstance().saveAll();

      }
   }
   
   public final void swapItems(int gridWidth, int gridHeight, BrightnessSlider widthSlider,
      BrightnessSlider heightSlider) {
      if (busy.get()) {
         return;
      }

      // This mirrors moveItems with the sliders swapped: the prompt appears unless the height
      // slider reads 2 and the height is 4, and the change is still applied after it.
      if ((int) heightSlider.getValue() != 2 || gridHeight != 4) {
         UpgradeRequest request = UpgradeRequestFactory.create(802);
         String msg = Messages.get("ProUpgrade.msg_change_grid_size_needs_pro");
         request.message = msg;

         UpgradeDialog.show(3, request, false, false);
      }

      int lengthX = gridHeight * (int) heightSlider.getValue();
      int gridSize = gridWidth * (int) heightSlider.getValue();

      // Exceeding 110 resets the width slider and returns without saving. Unlike moveItems, the
      // accepted path here does not call saveAll.
      if (lengthX > 110) {
         widthSlider.setValue(gridWidth);
         return;
      }

      if (gridSize <= 110) {
         currentPage.setGridHeight(gridHeight);
         currentPage.save();

         refresh(false);
         ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
      }

   }
   
   public final void setScaleFromSlider(int max, BrightnessSlider slider) {
      if (busy.get()) {
         return;
      }

      // max and slider.getMax() are divided as double, so a max of 50 on a slider topping out at
      // 200 gives a scale of 0.25; a slider max of zero yields Infinity or NaN rather than an
      // exception.
      double scale = (max / slider.getMax());
      currentPage.setScale(scale);

      currentPage.save();
      ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
      refresh(false);
      PageManager.getInstance().saveAll();
      
   }
   
   public final void setPageOpacity(int opacity) {
      if (busy.get()) {
         return;
      }

      currentPage.setOpacityLevel(opacity);
      currentPage.save();
      ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
      refresh(false);
      PageManager.getInstance().saveAll();
   }

   public final void setToolbar(PageSidebar bar) {
      this.toolbar = bar;
   }

   public final Page getCurrentPage() {
      return currentPage;
   }

   public final void removeBackground() {
         String imageStoragePath = ActionDefaults
               .getImagesDirectory();

         // Only files inside the images directory, with a path more than 3 characters longer than
         // that directory, are deleted. This keeps an empty or bare-directory path from being
         // removed.
         if (currentPage.getBackgroundImagePath().contains(imageStoragePath)
               && currentPage.getBackgroundImagePath().length() > (imageStoragePath.length() + 3)) {
            File imageToRemove = new File(
                  currentPage.getBackgroundImagePath());

            if (imageToRemove.exists()) {
               imageToRemove.delete();
            }
         }

         currentPage.setBackgroundImage("");

         currentPage.save();

         ConnectionManager.getInstance().notifyPageChanged(currentPage);
         refresh(false);
   }

   public final void setBackgroundImage(File imageFile) {
	   Pref.getInstance().setLastImageDirectory(imageFile.getParent());			


      String filePath = imageFile.getAbsolutePath();

      // Try to remove old image.
      String imageStoragePath = ActionDefaults
            .getImagesDirectory();

      if (currentPage.getBackgroundImagePath().contains(imageStoragePath)
            && currentPage.getBackgroundImagePath().length() > (imageStoragePath.length() + 3)
            && !new File(currentPage.getBackgroundImagePath()).getAbsolutePath().equals(filePath)) {
         File imageToRemove = new File(
               currentPage.getBackgroundImagePath());

         if (imageToRemove.exists()) {
            imageToRemove.delete();
         }
      }

      // Copy the image into the images folder, scaled down when larger than 2000 px.
      if (!filePath.contains(ActionDefaults.getImagesDirectory())) {

         String extension = ".png";
         String filePathLower = filePath.toLowerCase();

         // Any path containing ".jpg" anywhere is stored as .jpg. Everything else, including
         // .jpeg, is named .png.
         if (filePathLower.contains(".jpg")) {
            extension = ".jpg";
         }

         // Naming by the current millisecond time keeps successive backgrounds from overwriting
         // one another.
         String fileName = "BG_" + new Date().getTime() + extension;
         String filePathTo = ActionDefaults.getImagesDirectory() + File.separator
               + fileName;

         try {
            File imageFileToCopy = new File(filePath);
            Image dim = new Image(imageFileToCopy.toURI().toString());

            // Images over 2000 px on either side are shrunk to fit 2000x2000 while keeping aspect
            // ratio. Smaller ones are copied byte for byte.
            if (dim.getHeight() > 2000 || dim.getWidth() > 2000) {

               Thumbnails.of(filePath).size(2000, 2000).toFile(filePathTo);

            } else {

               Files.copy(new File(filePath), new File(filePathTo));
            }

         } catch (IOException e) {
         }

         currentPage.setBackgroundImage(fileName);
         currentPage.save();
      } else {
         // An image already in the images folder is used as it is.
         currentPage.setBackgroundImage(imageFile.getName());
         currentPage.save();
      }

      ConnectionManager.getInstance().notifyPageChanged(currentPage);
      refresh(false);
   }

   public final void setPageBackground(Color backgroundColor) {
	   if (busy.get()) {
		   return;
	   }

	   UpgradeRequest request = UpgradeRequestFactory.create(807);
	   String msg = Messages.get("ProUpgrade.msg_page_background_color_needs_pro"); 
	   request.message = msg;

	   int result = UpgradeDialog.show(2, request, false, false);

	   // The colour is saved only when the upgrade dialog returns OK.
	   if (result == UpgradeDialog.RESULT_OK) {

		   currentPage.setBackgroundColor(ColorUtils.toHexString(backgroundColor));
		   currentPage.save();

		   refresh(false);
		   ConnectionManager.getInstance().sendPageUpdate(currentPage.getName());
	   }
   }

   public final void renamePage(String name, ComboBox<String> item) {
	   if (busy.get()) {
		   return;
	   }

	   if (currentPage.renameTo(name)) {
		   currentPage.save();			

		   PageManager.getInstance().reload(currentPage.getName());
		   // currentPage is replaced with the reloaded instance, so listeners and the bar receive
		   // the object the manager now holds.
		   currentPage = PageManager.getInstance().getPage(currentPage.getName());

		   if (pageListener != null) {
			   pageListener.setPage(currentPage);
		   }

		   if (pageBar != null) {
			   pageBar.setPage(currentPage);
		   }
		   // When the manager rejects the update, the combo box is reset to the "none" entry.
		   if (!PageManager.getInstance().update(currentPage)) {
			   item.setValue(Messages.get("MainStage.page_navigation_none"));
		   }
	   }
   }

   public final void setPageLocked(boolean enabled) {

	   if (enabled) {
		   PageManager.getInstance().lockPage(currentPage.getName());
	   } else {
		   PageManager.getInstance().unlockPage(currentPage.getName());
	   }

	   currentPage.setLocked(enabled);
	   currentPage.save();
   }

   public final void setPageTitle(String value) {

	   if (busy.get()) {
		   return;
	   }

	   currentPage.setPageTitle(value);

	   PageManager.getInstance().update(currentPage);

	   currentPage.save();
   }

   public final void movePage(String old, String current) {

	   // An unchanged name returns here.
	   if (old.equalsIgnoreCase(current)) {
		   // no need to proceed.

		   return;
	   }

	   if (busy.get()) {
		   return;
	   }

	   // The title changes only if the page's original name matches old, or if it has no original
	   // name.
	   if (old.equalsIgnoreCase(currentPage.getOriginalName()) || currentPage.getOriginalName().isEmpty()) {
		   currentPage.setPageTitle(current);

		   PageManager.getInstance().update(currentPage);

		   currentPage.save();
	   }
   }

   public final void applyUpgrade(String name, VBox panel, ScrollPane panel2) {

	   if (busy.get()) {
		   return;
	   }

	   currentUpgrade = ActionNotifier.find(name);

	   if (currentUpgrade != null) {
		   currentUpgrade.clearSelection();
		   currentUpgrade.buildPanel(panel, 2, MainWindow.mainStage);


		   currentPage.setUpgradeId(currentUpgrade.getId());

		   if (panel2 != null && panel2.isVisible()) {
			   UpgradeDialog.show(2, currentUpgrade.createProUpgradePrompt(), false, false);
		   }

	   } else {
		   // Without a matching group, the panel is cleared and the page's upgrade id is set to -1
		   // with an empty upgrade state.
		   panel.getChildren().clear();
		   currentPage.setUpgradeId(-1);
		   currentPage.setUpgradeValue("");
	   }

	   // Posting with target 2 triggers onSaveGraphicsUpgradeSettingsMessage on this same view,
	   // before refresh and save.
	   EventBusHolder.getBus().post(new UpgradeSettingsEvent(2));

	   refresh(false);

	   if (!busy.get()) {			
		   currentPage.save();
	   }

	   // The sender is given a null argument and is started after the payload is queued.
	   PageUpdateThread runner = new PageUpdateThread(null);
	   runner.setPageId(currentPage.getName());

	   // Button coordinates of -1 make this a page-level update rather than one for a single
	   // button.
	   JSONObject json2 = new JSONObject();
	   json2.put("type", "updatePageGU");			
	   json2.put("btnX", -1);
	   json2.put("btnY", -1);
	   json2.put("pageTitle", currentPage.getTitle());	
	   json2.put("guid", currentPage.getGuid());
	   json2.put("gudata", currentPage.getGuidData());

	   runner.setPayload(json2);
	   runner.start();
   }
}
