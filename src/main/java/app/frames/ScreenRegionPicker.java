/*
 * Lets the user type a screen rectangle, captures that area of the screen, and shows it fitted
 * into a preview pane. The user can drag a sub-area there, which is saved as a PNG whose path and
 * screen coordinates go to a callback. Edits to the four coordinate fields restart a 200 ms pause,
 * and when it ends applyRegionInput parses the values, captures the region and resets the
 * selection to a centred square of up to 24 pixels. capturedImage, selectionBounds (pixels of the
 * captured image), captureBounds and resultBounds (screen coordinates) are shared state, and
 * computeLayout maps between pane units and image pixels for the drag, the overlay and the
 * previews. Capturing goes through a physical-coordinate translation request, a Linux capture
 * service or java.awt.Robot, chosen by TrayManager flags.
 */
package app.frames;

import app.core.config.ActionDefaults;
import app.core.logging.Logger;
import app.agent.local.requests.LinuxCaptureRequest;
import app.agent.local.requests.PhysicalCoordsRequest;
import app.desktop.EventBusHolder;
import app.desktop.ImageDecoder;
import app.desktop.TrayManager;
import app.services.linux.LinuxResponseWaiter;
import app.services.windows.ResponseWaiter;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.MultiResolutionImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONObject;

/**
 * Modal Stage para seleccionar una región de pantalla e interactuar con ella:
 * - permite editar coordenadas (left/right/top/bottom)
 * - al capturar muestra la imagen del área y permite seleccionar un sub-área con drag
 * - muestra 2 previews de la selección (scaled, actual size) y botón Save
 */
public final class ScreenRegionPicker extends ModalStage {

    /**
     * The starting texts are replaced in the constructor by the caller's values; the formatter
     * from createCoordField limits each field to an optional leading minus and digits, so negative
     * screen coordinates can be typed.
     */
    private final TextField leftField = createCoordField("0");
    private final TextField rightField = createCoordField("200");
    private final TextField topField = createCoordField("0");
    private final TextField bottomField = createCoordField("300");

    /**
     * regionPreview shows the whole capture fitted into previewPane; scaledPreview and
     * actualPreview both show the same crop, the first fitted into 170 by 170 and the second at
     * its own pixel size.
     */
    private final ImageView regionPreview = new ImageView();
    private final ImageView scaledPreview = new ImageView();
    private final ImageView actualPreview = new ImageView();

    private final Label regionInfoLabel = new Label();
    private final Label scaledLabel = new Label("Scaled Preview");
    private final Label actualLabel = new Label("Actual size");
    private final Label stepOneLabel = new Label(Messages.getString("GetImageFromScreenRegionStage.step_prefix") + " 1");
    private final Label stepTwoLabel = new Label(Messages.getString("GetImageFromScreenRegionStage.step_prefix") + " 2");
    private final Label stepThreeLabel = new Label(Messages.getString("GetImageFromScreenRegionStage.step_prefix") + " 3");

    /**
     * captureBounds is the screen rectangle of the last successful capture and is set only after a
     * non-null image; resultBounds is the dragged selection converted back into that screen space,
     * or empty when there is none.
     */
    private final java.awt.Rectangle captureBounds = new java.awt.Rectangle();
    private final java.awt.Rectangle resultBounds = new java.awt.Rectangle();
    /**
     * Debounce for the coordinate fields: every text change restarts this pause, so a capture runs
     * only once 200 ms pass without further edits, and paired edits such as the N/M shortcuts
     * cause one capture instead of two.
     */
    private final PauseTransition updateDelay = new PauseTransition(Duration.millis(200));

    /**
     * Null whenever the fields can't be parsed, describe an empty rectangle or the capture failed;
     * each handler and helper checks it, directly or through computeLayout, before reading image
     * sizes.
     */
    private BufferedImage capturedImage;
    
    /**
     * Builds the two-column layout, wires the debounce, shortcut, drag and button handlers, and
     * ends with a first capture of the given coordinates; the callback is only invoked from Save
     * after a file has been written.
     */
    public ScreenRegionPicker(final Stage owner, final String title, final String left, final String top, final String right, final String bottom, final RegionCallback onCoordinatesSelected) {

        super(owner, title, true);

        // inicializar campos con valores previos
        leftField.setText(left);
        rightField.setText(right);
        topField.setText(top);
        bottomField.setText(bottom);

        // Contenedor principal con fondo transparente
        VBox container = getContentBox();
        container.setStyle("-fx-background-color: transparent;");

        // Intro description label
        Label intro = new Label(Messages.getString("GetImageFromScreenRegionStage.step_one_description"));
        intro.setWrapText(true);
        intro.setMaxWidth(360);
        intro.setAlignment(Pos.CENTER);

        // Step two description, as wide as the preview area
        Label stepTwoText = new Label(Messages.getString("GetImageFromScreenRegionStage.step_two_description"));
        stepTwoText.setWrapText(true);
        // Both min and max width follow previewPane, so the description wraps at exactly the
        // preview's width.
        stepTwoText.maxWidthProperty().bind(previewPane.widthProperty());
        stepTwoText.minWidthProperty().bind(previewPane.widthProperty());
        stepTwoText.setAlignment(Pos.CENTER);

        Label stepThreeText = new Label(Messages.getString("GetImageFromScreenRegionStage.step_three_description"));
        stepThreeText.setWrapText(true);
        stepThreeText.setMaxWidth(360);
        stepThreeText.setAlignment(Pos.CENTER);

        // Preview images
        regionPreview.setPreserveRatio(true);
        // Without smoothing the view scales by nearest-neighbour sampling, so single screen pixels
        // stay sharp when a small region is enlarged.
        regionPreview.setSmooth(false);
        regionPreview.fitWidthProperty().bind(previewPane.widthProperty());
        regionPreview.fitHeightProperty().bind(previewPane.heightProperty());

        scaledPreview.setPreserveRatio(true);
        scaledPreview.setSmooth(false);
        // With preserveRatio the crop is fitted into 170 by 170: a 24 by 24 crop is enlarged to
        // 170 by 170, and a 340 by 170 crop is shown at 170 by 85.
        scaledPreview.setFitWidth(170);
        scaledPreview.setFitHeight(170);

        actualPreview.setPreserveRatio(true);
        // No fit size is set, so this view shows the crop at its real pixel dimensions.
        actualPreview.setSmooth(false);

        // selection rectangle overlay
        selectionRect.setManaged(false);
        selectionRect.setStroke(Color.RED);
        selectionRect.setStrokeWidth(2);
        selectionRect.setFill(Color.color(1, 0, 0, 0.2));
        selectionRect.setVisible(false);
        selectionOverlay.getChildren().add(selectionRect);
        selectionOverlay.prefWidthProperty().bind(previewPane.widthProperty());
        selectionOverlay.prefHeightProperty().bind(previewPane.heightProperty());

        // The overlay lies above the image in the same StackPane and is sized to the pane, so
        // mouse coordinates on it are pane coordinates to which computeLayout's offsets apply.
        previewPane.getChildren().addAll(regionPreview, selectionOverlay);
        previewPane.setStyle("-fx-background-color: transparent;");
        // Min and max are equal, which fixes the pane at 520 by 500 so the grow priorities set
        // further down cannot stretch it.
        previewPane.setMinWidth(520);
        previewPane.setMinHeight(500);
        previewPane.setMaxWidth(520);
        previewPane.setMaxHeight(500);

        // Left area: coordinates + controls
        GridPane coords = new GridPane();
        coords.setHgap(18);
        coords.setVgap(18);
        coords.setAlignment(Pos.CENTER);
        coords.setMaxWidth(Double.NEGATIVE_INFINITY);
        coords.setStyle("-fx-background-color: transparent;");

        // Define column constraints so the 3-column GridPane centers and has consistent widths.
        for (int i = 0; i < 3; i++) {
            ColumnConstraints cc = new ColumnConstraints();
            cc.setMinWidth(90);
            cc.setPrefWidth(90);
            cc.setMaxWidth(90);
            cc.setHgrow(Priority.NEVER);
            coords.getColumnConstraints().add(cc);
        }

        // Rows keep their preferred height
        for (int r = 0; r < 3; r++) {
            RowConstraints rc = new RowConstraints();
            rc.setVgrow(Priority.NEVER);
            coords.getRowConstraints().add(rc);
        }

        fixFieldWidth(topField);

        fixFieldWidth(rightField);

        fixFieldWidth(bottomField);

        fixFieldWidth(leftField);

        coords.add(createLabeledField(Messages.getString("TextAlignment.top"), topField), 1, 0);
        coords.add(createLabeledField(Messages.getString("TextAlignment.left"), leftField), 0, 1);
        coords.add(createLabeledField(Messages.getString("TextAlignment.right"), rightField), 2, 1);
        coords.add(createLabeledField(Messages.getString("TextAlignment.bottom"), bottomField), 1, 2);

        // Add visual preview labels above previews for clarity
        scaledLabel.setMaxWidth(Double.MAX_VALUE);
        scaledLabel.setAlignment(Pos.CENTER);
        actualLabel.setMaxWidth(Double.MAX_VALUE);
        actualLabel.setAlignment(Pos.CENTER);

        StackPane scaledContainer = new StackPane(scaledPreview);
        scaledContainer.setAlignment(Pos.CENTER);
        scaledContainer.setMinWidth(170);
        scaledContainer.setPrefWidth(170);
        scaledContainer.setMaxWidth(170);
        scaledContainer.setMinHeight(170);
        scaledContainer.setPrefHeight(170);
        scaledContainer.setMaxHeight(170);
        scaledContainer.setStyle("-fx-background-color: transparent;");
        StackPane actualContainer = new StackPane(actualPreview);
        actualContainer.setAlignment(Pos.CENTER);
        actualContainer.setMinWidth(170);
        actualContainer.setPrefWidth(170);
        actualContainer.setMaxWidth(170);
        actualContainer.setMinHeight(170);
        actualContainer.setPrefHeight(170);
        actualContainer.setMaxHeight(170);
        actualContainer.setStyle("-fx-background-color: transparent;");

        VBox scaledBox = new VBox(6, scaledLabel, scaledContainer);
        scaledBox.setAlignment(Pos.TOP_CENTER);

        VBox actualBox = new VBox(6, actualLabel, actualContainer);
        actualBox.setAlignment(Pos.TOP_CENTER);

        HBox previewsRow = new HBox(15, scaledBox, actualBox);
        previewsRow.setAlignment(Pos.CENTER);
        previewsRow.setPadding(new Insets(0));

        VBox previewsBox = new VBox(10, previewsRow);
        previewsBox.setAlignment(Pos.TOP_CENTER);
        previewsBox.setPadding(new Insets(12, 0, 0, 0));

        stepOneLabel.setAlignment(Pos.BOTTOM_LEFT);
        stepOneLabel.setMaxWidth(360);
        stepOneLabel.setMinWidth(360);
        stepOneLabel.setStyle("-fx-font-weight: bold;");
        stepTwoLabel.setAlignment(Pos.BOTTOM_LEFT);
        stepTwoLabel.setMaxWidth(360);
        stepTwoLabel.setMinWidth(360);
        stepTwoLabel.setStyle("-fx-font-weight: bold;");
        // The binding replaces the 360 set just above, so the step-two heading spans the preview
        // width like its description.
        stepTwoLabel.maxWidthProperty().bind(previewPane.widthProperty());
        stepTwoLabel.minWidthProperty().bind(previewPane.widthProperty());
        stepThreeLabel.setAlignment(Pos.BOTTOM_LEFT);
        stepThreeLabel.setMaxWidth(360);
        stepThreeLabel.setMinWidth(360);
        stepThreeLabel.setStyle("-fx-font-weight: bold;");

        // The left column holds steps one and three, the coordinate grid and the crop previews;
        // the right column holds step two with the capture and its drag overlay.
        VBox leftColumn = new VBox(10, stepOneLabel, intro, coords, stepThreeLabel, stepThreeText, previewsBox);
        leftColumn.setAlignment(Pos.TOP_CENTER);
        leftColumn.setPadding(new Insets(10));
        leftColumn.setMinWidth(400);
        leftColumn.setPrefWidth(400);
        leftColumn.setMaxWidth(400);
        leftColumn.setStyle("-fx-background-color: transparent;");
        regionInfoLabel.setMaxWidth(Double.MAX_VALUE);
        regionInfoLabel.setAlignment(Pos.CENTER);

        VBox rightColumn = new VBox(10, stepTwoLabel, stepTwoText, regionInfoLabel, previewPane);
        rightColumn.setAlignment(Pos.TOP_CENTER);
        rightColumn.setPadding(new Insets(10));
        rightColumn.setStyle("-fx-background-color: transparent;");
        rightColumn.setMaxWidth(Double.MAX_VALUE);
        rightColumn.setMaxHeight(Double.MAX_VALUE);

        // Preview area should grow to fill available space
        VBox.setVgrow(previewPane, Priority.ALWAYS);

        HBox middle = new HBox(15, leftColumn, rightColumn);
        middle.setPadding(new Insets(10));
        middle.setStyle("-fx-background-color: transparent;");
        middle.setMaxWidth(Double.MAX_VALUE);
        middle.setMaxHeight(Double.MAX_VALUE);
        HBox.setHgrow(leftColumn, Priority.NEVER);
        HBox.setHgrow(rightColumn, Priority.ALWAYS);
        VBox.setVgrow(middle, Priority.ALWAYS);

        container.getChildren().add(middle);
        VBox.setVgrow(middle, Priority.ALWAYS);

        // update pipeline
        updateDelay.setOnFinished(e -> applyRegionInput());
        // applyRegionInput runs on the FX thread each time the pause completes without being
        // restarted.
        leftField.textProperty().addListener((observableValue, oldValue, newValue) -> updateDelay.playFromStart());
        rightField.textProperty().addListener((observableValue, oldValue, newValue) -> updateDelay.playFromStart());
        topField.textProperty().addListener((observableValue, oldValue, newValue) -> updateDelay.playFromStart());
        bottomField.textProperty().addListener((observableValue, oldValue, newValue) -> updateDelay.playFromStart());

        // keyboard shortcuts (N = left/top, M = right/bottom)
        container.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.N) {

                // MouseInfo reports the pointer in AWT screen coordinates, and these values go
                // straight into the fields that captureScreenRegion later receives.
                Point mouse = MouseInfo.getPointerInfo().getLocation();
                leftField.setText(String.valueOf(mouse.x));
                topField.setText(String.valueOf(mouse.y));
                event.consume();
            } else if (event.getCode() == KeyCode.M) {

                Point mouse = MouseInfo.getPointerInfo().getLocation();
                rightField.setText(String.valueOf(mouse.x));
                bottomField.setText(String.valueOf(mouse.y));
                event.consume();
            }
        });

        // selection interaction (drag to select subregion)
        final double[] selectionStart = new double[2];

        selectionOverlay.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            if (capturedImage == null) {
                return;
            }
            RegionLayout layout = computeLayout();
            if (layout == null) {
                return;
            }
            // Clamped to the drawn image instead of the whole pane, so a press in the empty margin
            // starts the selection at the nearest image edge. A press without movement gives a
            // zero-size rectangle, which empties the previews until the mouse is dragged.
            selectionStart[0] = clampDouble(event.getX(), layout.offsetX, layout.offsetX + layout.displayWidth);
            selectionStart[1] = clampDouble(event.getY(), layout.offsetY, layout.offsetY + layout.displayHeight);
            updateSelection(selectionStart[0], selectionStart[1], selectionStart[0], selectionStart[1]);
        });

        selectionOverlay.addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
            if (capturedImage == null) {
                return;
            }
            RegionLayout layout = computeLayout();
            if (layout == null) {
                return;
            }
            double currentX = clampDouble(event.getX(), layout.offsetX, layout.offsetX + layout.displayWidth);
            double currentY = clampDouble(event.getY(), layout.offsetY, layout.offsetY + layout.displayHeight);
            updateSelection(selectionStart[0], selectionStart[1], currentX, currentY);
        });

        // The layout scale and offsets depend on the pane size, so the red rectangle is
        // repositioned from selectionBounds whenever the pane is resized.
        previewPane.widthProperty().addListener((o, ov, nv) -> updateOverlay());
        previewPane.heightProperty().addListener((o, ov, nv) -> updateOverlay());

        Button saveButton = new Button(Messages.getString("General_save").toUpperCase());
        saveButton.setOnAction(e -> {
            String value = saveSelectedImage();
            // saveSelectedImage returns an empty string when there is no selection or writing
            // failed; in that case the dialog stays open and the callback is not called.
            if (value == null || value.isBlank()) {
                return;
            }
            // The callback receives top, right, bottom, left and then the saved file path, in that
            // order, taken from the dragged selection (resultBounds) when there is one, else from
            // captureBounds (the whole captured region typed in the fields).
            java.awt.Rectangle r = resultBounds.isEmpty() ? captureBounds : resultBounds;
            // Example: captureBounds (100, 50, 200, 100) with resultBounds (112, 56, 12, 12) calls
            // onRegionSelected(56, 124, 68, 112, path).
            onCoordinatesSelected.onRegionSelected(r.y, r.x + r.width, r.y + r.height, r.x, value);
            close();
        });

        Button cancelButton = new Button(Messages.getString("General_cancel").toUpperCase());
        cancelButton.setOnAction(e -> close());

        getButtonBar().getChildren().addAll(cancelButton, saveButton);

        // First capture with the caller's coordinates. If previewPane has no size yet,
        // computeLayout returns null and the overlay is drawn later by the size listeners.
        applyRegionInput();
    }

    private static VBox createLabeledField(final String text, final TextField field) {
        final Label label = new Label(text);
        VBox vbox = new VBox(4, label, field);
        vbox.setAlignment(Pos.CENTER);
        return vbox;
    }

    /**
     * Sets the width both as properties and as inline CSS appended to any existing style, pinning
     * each field to 70 pixels whatever a stylesheet would apply.
     */
    private static void fixFieldWidth(TextField field) {
        field.setMinWidth(70);
        field.setPrefWidth(70);
        field.setMaxWidth(70);
        field.setStyle(field.getStyle() + "-fx-min-width: 70px;-fx-pref-width: 70px;-fx-max-width: 70px;");
    }

    // --- Edge case: if capture failed, keep capturedImage null and clear previews ---
    private void applyRegionInput() {

        // Reads and validates the four fields, captures the normalised rectangle and rebuilds the
        // image, selection and previews; every failure path ends in clearRegion, so capturedImage
        // becomes null rather than keeping an old image.
        Integer left = parseCoordinate(leftField.getText());
        Integer right = parseCoordinate(rightField.getText());
        Integer top = parseCoordinate(topField.getText());
        Integer bottom = parseCoordinate(bottomField.getText());

        if (left == null || right == null || top == null || bottom == null) {
            clearRegion();
            return;
        }

        // Swapped corners are accepted: left 300 with right 100 becomes the span 100 to 300. Equal
        // values still give zero width and clear the region below.
        int newLeft = Math.min(left, right);
        int newRight = Math.max(left, right);
        int newTop = Math.min(top, bottom);
        int newBottom = Math.max(top, bottom);

        if (newRight <= newLeft || newBottom <= newTop) {
            clearRegion();
            return;
        }

        // When a translation or Linux service reply is needed, captureScreenRegion blocks this FX
        // thread while it waits.
        BufferedImage img = captureScreenRegion(newLeft, newTop, newRight, newBottom);
        if (img == null) {
            // no regenerar ni mostrar imagen si falló la captura
            clearRegion();
            return;
        }

        // actualizar bounds sólo cuando tenemos la imagen válida
        captureBounds.setBounds(newLeft, newTop, newRight - newLeft, newBottom - newTop);

        capturedImage = img;
        regionPreview.setImage(SwingFXUtils.toFXImage(capturedImage, null));
        regionInfoLabel.setText("Region: " + capturedImage.getWidth() + " x " + capturedImage.getHeight());
        // Any earlier selection is discarded, because its pixel bounds refer to the previous
        // image.
        resetSelectionToCenter();

        // Deferred until the current event has been handled, so updateOverlay measures the pane
        // after the new image was set; refreshPreviews runs again here after the call inside
        // resetSelectionToCenter.
        Platform.runLater(() -> {
            updateOverlay();
            refreshPreviews();
        });
    }

    /**
     * Declared after the constructor, but instance field initializers run before the constructor
     * body, so the constructor can already use these objects.
     */
    private final Pane selectionOverlay = new Pane();
    private final Rectangle selectionRect = new Rectangle();
    /**
     * Selection in pixels of capturedImage, not in screen or pane units; a width or height of 0
     * means no selection, which previews, save and overlay all treat as empty.
     */
    private final java.awt.Rectangle selectionBounds = new java.awt.Rectangle();
    private final StackPane previewPane = new StackPane();

    /**
     * Default selection is a square of up to 24 pixels centred on the image: a 400 by 600 capture
     * gives (188, 288, 24, 24), and a 10 by 5 capture gives (0, 0, 10, 5), the whole image.
     */
    private void resetSelectionToCenter() {

        if (capturedImage == null) {
            return;
        }
        int w = Math.min(24, capturedImage.getWidth());
        int h = Math.min(24, capturedImage.getHeight());
        int x = Math.max(0, (capturedImage.getWidth() - w) / 2);
        int y = Math.max(0, (capturedImage.getHeight() - h) / 2);
        selectionBounds.setBounds(x, y, w, h);
        computeCaptureBounds();
        refreshPreviews();
    }

    /**
     * Returns null when the Robot can't be created or the Linux service gives no usable reply; the
     * caller treats null as a failed capture.
     */
    private static BufferedImage captureScreenRegion(final int left, final int top, final int right, final int bottom) {

        final Robot robot;
        try {

            robot = new Robot();
        } catch (AWTException e) {

            Logger.getInstance().error("Actions", "Can't load the screen image section capture engine.");
            return null;
        }

        java.awt.Rectangle logicalRegion = new java.awt.Rectangle(left, top, right - left, bottom - top);
        java.awt.Rectangle physicalRegion = logicalRegion;
        String physicalRegionBase64 = "";

        // The logical rectangle is sent as "x,y,width,height" over the event bus, and the reply
        // matched by requestId should be JSON with a "result" in the same format. With no reply or
        // a bad one, physicalRegion stays equal to the logical rectangle and capturing continues.
        if (TrayManager.requiresPhysicalCoordinates()) {

            String requestId = UUID.randomUUID().toString();
            EventBusHolder.getInstance().post(new PhysicalCoordsRequest(requestId, "getPhysicalRegionFromLogical", logicalRegion.x + "," + logicalRegion.y + "," + logicalRegion.width + "," + logicalRegion.height));

            String response = ResponseWaiter.awaitResponse(requestId, 5000);
            if (response != null && !response.isBlank()) {

                try {

                    JSONObject json = new JSONObject(response);
                    if (json.has("result")) {

                        // Four comma-separated integers are expected; fewer parts throw an index
                        // exception, which is caught below together with number and JSON errors.
                        String[] coords = json.getString("result").trim().split(",");
                        physicalRegion = new java.awt.Rectangle(
                                Integer.parseInt(coords[0]),
                                Integer.parseInt(coords[1]),
                                Integer.parseInt(coords[2]),
                                Integer.parseInt(coords[3])
                        );

                        Logger.getInstance().info("System", "Coords Convert Result: " + logicalRegion + " -> " + physicalRegion);
                    }
                } catch (Exception e) {

                    Logger.getInstance().error("Actions", "Can't parse the physical coordinates.");
                }
            } else {

                Logger.getInstance().error("Actions", "Can't translate the logical coordinates to physical coordinates to take a screenshot.");
            }
        } else if (TrayManager.isLinux()) {

            // On Linux the service does the capture itself and returns the image as base64 inside
            // JSON; a missing or unparsable reply ends the capture with null.
            String requestId = UUID.randomUUID().toString();
            EventBusHolder.getInstance().post(new LinuxCaptureRequest(requestId, logicalRegion.x, logicalRegion.y, logicalRegion.width, logicalRegion.height));

            String response = LinuxResponseWaiter.awaitResponse(requestId, 5000);
            if (response == null || response.isBlank()) {

                // error: Failed to get a proper response from the Linux services.
                Logger.getInstance().error("Actions", "Failed to get a proper response from the Linux Services.");
                return null;
            }

            try {

                JSONObject linuxMonitorRequest = new JSONObject(response);
                physicalRegionBase64 = linuxMonitorRequest.optString("base64");
            } catch (Exception ex) {

                // error: Failed to parse the Linux services response.
                Logger.getInstance().error("Actions", "Failed to parse the Linux Services response: " + response);
                return null;
            }
        }

        // The branch order matters: when multi-resolution capture is supported, the Robot captures
        // physicalRegion even on Linux and any base64 fetched above goes unused, while the plain
        // Robot branch captures logicalRegion.
        if (TrayManager.supportsMultiResolutionCapture()) {

            // pick the second resolution variant when there is one
            MultiResolutionImage capture = robot.createMultiResolutionScreenCapture(physicalRegion);
            List<java.awt.Image> variants = capture.getResolutionVariants();
            return (BufferedImage) variants.get(variants.size() > 1 ? 1 : 0);
        } else if (TrayManager.isLinux()) {

            return ImageDecoder.decodeBase64(physicalRegionBase64);
        } else {

            return robot.createScreenCapture(logicalRegion);
        }
    }

    /**
     * Writes the current crop as a PNG named with a random UUID in the images directory and
     * returns its absolute path, or an empty string when there is no selection or writing fails;
     * the Save handler relies on that blank result to keep the dialog open.
     */
    private String saveSelectedImage() {

        if (capturedImage == null || selectionBounds.width <= 0 || selectionBounds.height <= 0) {
            return "";
        }
        final BufferedImage cropSelectedImage = cropSelectedImage();
        if (cropSelectedImage == null) {
            return "";
        }

        final String outputFileName = "screen_region_" + UUID.randomUUID() + ".png";
        final File file = new File(ActionDefaults.getImagesDirectory() + File.separator + outputFileName);
        try {

            final ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
            final ImageWriteParam imageWriteParam = writer.getDefaultWriteParam();
            // Guarded because setting an explicit compression mode on a writer that can't compress
            // throws UnsupportedOperationException.
            if (imageWriteParam.canWriteCompressed()) {

                imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                imageWriteParam.setCompressionQuality(1f);
            }

            // try-with-resources closes the stream, and the finally block disposes the writer even
            // when write throws.
            try (final ImageOutputStream outputStream = ImageIO.createImageOutputStream(file)) {

                writer.setOutput(outputStream);
                IIOImage image = new IIOImage(cropSelectedImage, null, null);
                writer.write(null, image, imageWriteParam);
            } finally {

                writer.dispose();
            }

            return file.getAbsolutePath();
        } catch (IOException ex) {

            Logger.getInstance().error("Actions", "Failed to save selected image: " + ex.getMessage());
            return "";
        }
    }

    /**
     * Takes pane coordinates from the drag handlers, draws the red rectangle, and converts it into
     * pixel bounds of capturedImage; a non-null layout also guarantees that capturedImage is set.
     */
    private void updateSelection(final double startX, final double startY, final double endX, final double endY) {

        RegionLayout layout = computeLayout();
        if (layout == null) {
            return;
        }

        // Normalising lets the drag go in any direction from the anchor.
        double x0 = Math.min(startX, endX);
        double y0 = Math.min(startY, endY);
        double w = Math.abs(endX - startX);
        double h = Math.abs(endY - startY);

        selectionRect.setX(x0);
        selectionRect.setY(y0);
        selectionRect.setWidth(w);
        selectionRect.setHeight(h);
        selectionRect.setVisible(w > 0 && h > 0);

        // The start is floored and the end ceiled, so every image pixel the rectangle touches is
        // included: with scale 0.5 and offsetX 10, a drag from x 35 to 36 covers image x 50 to 52,
        // a width of 2.
        int x = (int) Math.floor((x0 - layout.offsetX) / layout.scale);
        int y = (int) Math.floor((y0 - layout.offsetY) / layout.scale);
        int xe = (int) Math.ceil((x0 + w - layout.offsetX) / layout.scale);
        int ye = (int) Math.ceil((y0 + h - layout.offsetY) / layout.scale);

        // Keeps the bounds inside the image, so cropSelectedImage never reads outside
        // capturedImage.
        x = clampInt(x, 0, capturedImage.getWidth());
        y = clampInt(y, 0, capturedImage.getHeight());
        xe = clampInt(xe, 0, capturedImage.getWidth());
        ye = clampInt(ye, 0, capturedImage.getHeight());

        selectionBounds.setBounds(x, y, xe - x, ye - y);
        computeCaptureBounds();
        refreshPreviews();
    }

    /**
     * Converts selectionBounds from captured pixels back to screen space, with the scale given as
     * image pixels per screen unit. Example: a 400-pixel-wide capture of a 200-wide region has
     * scaleX 2, so a selection at x 24 with width 24 gives left captureBounds.x + 12 and width 12.
     */
    private void computeCaptureBounds() {

        if (capturedImage == null || captureBounds.width <= 0 || captureBounds.height <= 0) {

            resultBounds.setBounds(0, 0, 0, 0);
            return;
        }

        double scaleX = (double) capturedImage.getWidth() / captureBounds.width;
        double scaleY = (double) capturedImage.getHeight() / captureBounds.height;

        int left = captureBounds.x + (int) Math.round(selectionBounds.x / scaleX);
        int top = captureBounds.y + (int) Math.round(selectionBounds.y / scaleY);
        int width = (int) Math.round(selectionBounds.width / scaleX);
        int height = (int) Math.round(selectionBounds.height / scaleY);

        resultBounds.setBounds(left, top, width, height);
    }

    /**
     * Both previews get separate FX images of the same fresh crop; with no selection they are
     * emptied and the size caption is reset.
     */
    private void refreshPreviews() {

        BufferedImage cropSelectedImage = cropSelectedImage();
        if (cropSelectedImage == null) {

            scaledPreview.setImage(null);
            actualPreview.setImage(null);
            actualLabel.setText("Actual size");
            return;
        }

        scaledPreview.setImage(SwingFXUtils.toFXImage(cropSelectedImage, null));
        actualPreview.setImage(SwingFXUtils.toFXImage(cropSelectedImage, null));
        actualLabel.setText("Actual size: " + cropSelectedImage.getWidth() + " x " + cropSelectedImage.getHeight());
    }

    /**
     * Copies the selection one to one into a new ARGB image, since the source and destination
     * rectangles are the same size, so the previews and the saved file don't draw from
     * capturedImage's pixels.
     */
    private BufferedImage cropSelectedImage() {

        if (capturedImage == null || selectionBounds.width <= 0 || selectionBounds.height <= 0) {
            return null;
        }

        BufferedImage out = new BufferedImage(selectionBounds.width, selectionBounds.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(capturedImage,
                0, 0, selectionBounds.width, selectionBounds.height,
                selectionBounds.x, selectionBounds.y,
                selectionBounds.x + selectionBounds.width,
                selectionBounds.y + selectionBounds.height,
                null);
        g.dispose();
        return out;
    }

    /**
     * Reverse of the mapping in updateSelection: places the rectangle from selectionBounds with
     * the current scale and offsets, and is used after a new capture and on pane resize.
     */
    private void updateOverlay() {

        if (capturedImage == null || selectionBounds.width <= 0 || selectionBounds.height <= 0) {

            selectionRect.setVisible(false);
            return;
        }

        RegionLayout layout = computeLayout();
        if (layout == null) {

            selectionRect.setVisible(false);
            return;
        }

        selectionRect.setX(layout.offsetX + selectionBounds.x * layout.scale);
        selectionRect.setY(layout.offsetY + selectionBounds.y * layout.scale);
        selectionRect.setWidth(selectionBounds.width * layout.scale);
        selectionRect.setHeight(selectionBounds.height * layout.scale);
        selectionRect.setVisible(true);
    }

    /**
     * Fits the image inside the pane keeping its ratio and centres it. Example: a 400 by 200 image
     * in a 520 by 500 pane gets scale min(1.3, 2.5) = 1.3, is drawn at 520 by 260, with offsetX 0
     * and offsetY 120. Returns null while there is no image or the pane has no size yet.
     */
    private RegionLayout computeLayout() {

        if (capturedImage == null || previewPane.getWidth() <= 0 || previewPane.getHeight() <= 0) {
            return null;
        }

        double paneW = previewPane.getWidth();
        double paneH = previewPane.getHeight();
        double scale = Math.min(paneW / capturedImage.getWidth(), paneH / capturedImage.getHeight());
        double displayW = capturedImage.getWidth() * scale;
        double displayH = capturedImage.getHeight() * scale;
        double offsetX = (paneW - displayW) / 2.0;
        double offsetY = (paneH - displayH) / 2.0;

        return new RegionLayout(offsetX, offsetY, displayW, displayH, scale);
    }

    /**
     * Resets everything derived from a capture. captureBounds keeps its last value, but with
     * capturedImage null, computeCaptureBounds yields empty resultBounds anyway.
     */
    private void clearRegion() {

        capturedImage = null;
        regionPreview.setImage(null);
        scaledPreview.setImage(null);
        actualPreview.setImage(null);
        selectionRect.setVisible(false);
        regionInfoLabel.setText("");
        actualLabel.setText("Actual size");
        resultBounds.setBounds(0, 0, 0, 0);
        selectionBounds.setBounds(0, 0, 0, 0);
    }

    /**
     * The formatter refuses any edit whose resulting text isn't an optional minus followed by
     * digits, so letters and mixed pasted text are rejected, while an empty field or a lone minus
     * is allowed as a state during typing.
     */
    private static TextField createCoordField(final String initial) {

        TextField field = new TextField(initial);
        field.setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("-?\\d*") ? change : null));
        return field;
    }

    /**
     * Returns null for blank text, a lone minus, or a digit string beyond int range such as
     * "99999999999", all of which the formatter lets through; applyRegionInput clears the region
     * whenever any field gives null.
     */
    private static Integer parseCoordinate(final String value) {

        if (value == null || value.isBlank() || value.equals("-")) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Used to keep mouse positions inside the area where the image is drawn.
     */
    private static double clampDouble(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(final int value, final int min, final int max) {
        return Math.max(0, Math.min(max, value));
    }
}
